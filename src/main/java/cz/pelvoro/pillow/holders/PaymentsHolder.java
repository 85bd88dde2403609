/*
 * Draws a payment calendar of up to three consecutive years in one holder_payments row. bind reads
 * the year range from a GwtXmlParPolicyPaymentsReportList, labels yearA to yearC, and passes each
 * year's status array to setRow. setRow walks the row's children, picks out the month cells by
 * their tags and hands each one to setCell. setCell chooses a cell's background and icon from its
 * status string and from whether the months on either side exist, which getExist reports. The
 * constructor binds the rows and labels through ButterKnife, and they must be set before bind
 * runs.
 */
package cz.pelvoro.pillow.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.models.account.GwtXmlParPolicyPaymentsReportList;
import cz.pelvoro.pillow.utils.Utils;

public class PaymentsHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.year_a)
    public TextView yearA;
    @BindView(R.id.year_b)
    public TextView yearB;
    @BindView(R.id.year_c)
    public TextView yearC;
    @BindView(R.id.row_a)
    public TableRow rowA;
    @BindView(R.id.row_b)
    public TableRow rowB;
    @BindView(R.id.row_c)
    public TableRow rowC;

    public View view;

    public PaymentsHolder(View itemView) {
        super(itemView);
        this.view = itemView;
        ButterKnife.bind(this, itemView);
    }

    public static PaymentsHolder newInstance(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.holder_payments, parent, false);
        return new PaymentsHolder(itemView);
    }

    public void bind(GwtXmlParPolicyPaymentsReportList list) {
        // When minYear is null nothing is touched, so a recycled holder keeps the labels and cells
        // it showed before.
        Integer minYear = list.getMinYear();
        Integer maxYear = list.getMaxYear();
        if (minYear == null) {
            return;
        }

        yearA.setText(Integer.toString(minYear));
        setRow('a', minYear, list.getYearPaymentStatuses(minYear));
        // Each further row is shown only while it stays within maxYear. For example, minYear Y
        // with maxYear Y+1 gives labels Y and Y+1 with yearC gone, and maxYear equal to minYear
        // leaves only yearA. Only the year labels change visibility here.
        if (minYear + 1 <= maxYear) {
            yearB.setText(Integer.toString(minYear + 1));
            yearB.setVisibility(View.VISIBLE);
            setRow('b', minYear + 1, list.getYearPaymentStatuses(minYear + 1));
        } else {
            yearB.setVisibility(View.GONE);
        }
        if (minYear + 2 <= maxYear) {
            yearC.setText(Integer.toString(minYear + 2));
            yearC.setVisibility(View.VISIBLE);
            setRow('c', minYear + 2, list.getYearPaymentStatuses(minYear + 2));
        } else {
            yearC.setVisibility(View.GONE);
        }
    }

    // month is 1-based; months outside 1..12 count as not existing
    public boolean getExist(int month, String[] row) {
        // The range check lets setRow ask about months 0 and 13 for the first and last cells
        // without indexing outside row.
        if (month < 1 || month > 12) {
            return false;
        }
        // This converts the month to a 0-based index, so row needs at least twelve entries; month
        // 12, for example, reads row[11]. A month counts as existing for any status except
        // "NOT_EXISTS", and that includes null.
        month--;
        return !"NOT_EXISTS".equals(row[month]);
    }

    /**
     * left and right say whether the previous and next months exist, not what their status is. For
     * FULLY_PAID and FUTURE_MONTH they choose among four looks. No neighbour gives the single-cell
     * drawable, only a right neighbour gives the _left_ drawable, only a left neighbour gives the
     * _right_ drawable, and both give a flat colour. For example, January with February existing
     * has left false (getExist(0) is false) and right true, so a paid January gets
     * calendar_left_red.
     */
    public void setCell(ImageView cell, String status, boolean left, boolean right) {
        Context context = cell.getContext();
        // Holders are reused, and only the missing and unknown branches set an icon. Without this
        // reset, an earlier icon would stay on a paid or future cell.
        cell.setImageDrawable(null);
        if (status.equals("FULLY_PAID")) {
            if (!left && !right) {
                cell.setBackgroundResource(R.drawable.calendar_red);
            } else if (!left) {
                cell.setBackgroundResource(R.drawable.calendar_left_red);
            } else if (!right) {
                cell.setBackgroundResource(R.drawable.calendar_right_red);
            } else {
                cell.setBackgroundColor(Utils.getAttrColor(context, R.attr.baseColor));
            }
        } else if (status.equals("FUTURE_MONTH")) {
            if (!left && !right) {
                cell.setBackgroundResource(R.drawable.calendar_gray);
            } else if (!left) {
                cell.setBackgroundResource(R.drawable.calendar_left_gray);
            } else if (!right) {
                cell.setBackgroundResource(R.drawable.calendar_right_gray);
            } else {
                cell.setBackgroundColor(ContextCompat.getColor(context, R.color.lt_gray));
            }
        } else if (status.equals("NOT_EXISTS")) {
            cell.setBackgroundColor(ContextCompat.getColor(context, R.color.background));
        } else if (status.equals("PARTIALLY_PAID") || status.equals("DEBT")) {
            // This removes any earlier background, so only the icon shows.
            cell.setBackgroundResource(0);
            cell.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_missing_gray));
        } else {
            cell.setBackgroundColor(ContextCompat.getColor(context, R.color.lt_gray));
            cell.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_question));
        }
    }

    // Month cells are tagged with the row letter followed by the month number, e.g. "a1".."a12"
    public void setRow(char row, int year, String[] list) {
        int count;
        View v;

        // Each case does the same walk over its own TableRow, and a row letter other than a, b or
        // c does nothing. Tags must be the letter followed by 1 to 12, because the number is
        // parsed and used as list[id-1].
        switch (row) {
            case 'a':
                count = rowA.getChildCount();
                for (int i=0; i<count; i++) {
                    v = rowA.getChildAt(i);
                    // An ImageView counts as a month cell only if its tag starts with this row's
                    // letter, and other ImageViews are skipped. Any other TextView child in the
                    // row gets the year as its text.
                    if (v instanceof ImageView && v.getTag() != null && v.getTag().toString().startsWith("a")) {
                        // For example, tag "a3" gives id 3, so the neighbours are months 2 and 4
                        // and the status is list[2].
                        int id = Integer.parseInt(v.getTag().toString().substring(1));
                        boolean before = getExist(id-1, list);
                        boolean after = getExist(id+1, list);
                        setCell((ImageView) v, list[id-1], before, after);
                    } else if (v instanceof TextView) {
                        ((TextView) v).setText(Integer.toString(year));
                    }
                }
                break;
            case 'b':
                count = rowB.getChildCount();
                for (int i=0; i<count; i++) {
                    v = rowB.getChildAt(i);
                    // This is the same test as row a, with tags starting with "b".
                    if (v instanceof ImageView && v.getTag() != null && v.getTag().toString().startsWith("b")) {
                        int id = Integer.parseInt(v.getTag().toString().substring(1));
                        boolean before = getExist(id-1, list);
                        boolean after = getExist(id+1, list);
                        setCell((ImageView) v, list[id-1], before, after);
                    } else if (v instanceof TextView) {
                        ((TextView) v).setText(Integer.toString(year));
                    }
                }
                break;
            case 'c':
                count = rowC.getChildCount();
                for (int i=0; i<count; i++) {
                    v = rowC.getChildAt(i);
                    // This is the same test as row a, with tags starting with "c".
                    if (v instanceof ImageView && v.getTag() != null && v.getTag().toString().startsWith("c")) {
                        int id = Integer.parseInt(v.getTag().toString().substring(1));
                        boolean before = getExist(id-1, list);
                        boolean after = getExist(id+1, list);
                        setCell((ImageView) v, list[id-1], before, after);
                    } else if (v instanceof TextView) {
                        ((TextView) v).setText(Integer.toString(year));
                    }
                }
                break;
        }
    }
}
