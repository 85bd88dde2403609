/*
 * Holds one vehicle inspection record stored with Sugar ORM: basic photo file names that depend on
 * the type, growing lists of extra and damage photos, certificate and garage photos, identifiers,
 * location and time. All photo methods share one flat index space: the type's basic photos first,
 * then the extra list, then the damage list, then certificate 1, certificate 2 and garage.
 * getPhoto, setPhoto, deletePhoto, the name, description and default-image lookups and the isIndex
 * checks must all agree on that layout. The two lists live only in memory; save flattens them into
 * string columns, and deserializePhotos rebuilds them after listAll or findById loads a record.
 * getErrors checks the record before getRequest builds the API payload and getPhotoBodies builds
 * the multipart image parts one group at a time.
 */
package cz.pelvoro.pillow.models.car;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.utils.Utils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The marker value NO_PHOTO in a photo slot counts as filled for getErrors, but hasPhoto and the
 * extra, damage, certificate and garage upload builders treat it as no photo.
 */
public class Car extends SugarRecord implements Serializable {

    @Ignore
    private List<String> extraPhotos;
    @Ignore
    private List<String> damagePhotos;
    /**
     * Boxed, so the coordinates can stay null until set; getRequest then prints a missing value as
     * the text null.
     */
    private Double longitude;
    private Double latitude;
    private String address;
    /**
     * Boxed and left null by the typed constructor; getDateTimeText and getRequest unbox it, so it
     * must be set before either is called.
     */
    private Long dateTime;

    /**
     * Upload group ids for getPhotoBodies. The type field is compared against STATE_BASIC plus 1
     * to 4, so vehicle types run from 1 to 4 and share these constants only as numbers.
     */
    public static final int STATE_BASIC = 0;
    public static final int STATE_EXTRA = 1;
    public static final int STATE_DAMAGE = 2;
    public static final int STATE_CERTIFICATE = 3;
    public static final int STATE_GARAGE = 4;

    /**
     * File names resolved inside the app files directory by file2body. Which of these fields a
     * type uses, and at which index, is fixed by the switches in getPhoto, setPhoto and
     * deletePhoto.
     */
    private String leftFrontPhoto;
    private String rightFrontPhoto;
    private String rightBackPhoto;
    private String leftBackPhoto;
    private String enginePhoto;
    private String vinPhoto;
    private String outerWindshieldPhoto;
    private String controlPhoto;
    private String boardPhoto;
    private String innerWindshieldPhoto;

    private String certificate1Photo;
    private String certificate2Photo;
    private String garagePhoto;
    /**
     * haveSpz decides whether spz or policyId is validated in getErrors and sent by getRequest.
     */
    private String spz;
    private String rc;
    private String policyId;
    private boolean sent;
    private boolean haveSpz;
    private boolean trueFill;
    private boolean noOtherDamages;
    /**
     * Vehicle type 1 to 4; any other value gives zero basic photos in getBasicPhotoCount.
     */
    private int type;
    /**
     * String forms of the two lists, written by save and read by deserializePhotos in whatever
     * format Utils produces.
     */
    private String savedDamagePhotos;
    private String savedExtraPhotos;

    /**
     * Leaves both lists empty, without a trailing slot; deserializePhotos adds the slot when a
     * loaded record is rebuilt.
     */
    public Car() {
        damagePhotos = new ArrayList<>();
        extraPhotos = new ArrayList<>();
    }

    /**
     * Starts an unsaved record with one empty slot in each list, haveSpz set and no time. Example:
     * new Car(2) has 5 + 1 + 1 + 3 = 11 photo slots.
     */
    public Car(int type) {
        this.type = type;
        this.sent = false;
        damagePhotos = new ArrayList<>();
        damagePhotos.add(null);
        extraPhotos = new ArrayList<>();
        extraPhotos.add(null);
        haveSpz = true;
        trueFill = false;
        noOtherDamages = false;
        dateTime = null;
    }

    @Override
    public long save() {
        // sugarorm cant store list of strings - serialize it first
        this.savedDamagePhotos = Utils.serializeListString(this.damagePhotos);
        this.savedExtraPhotos = Utils.serializeListString(this.extraPhotos);
        // Returns the id that Sugar ORM assigns to the stored row.
        return super.save();
    }

    /**
     * Hides SugarRecord's generic listAll behind a version that rebuilds each car's photo lists;
     * loading through Car.listAll(Car.class) alone would leave the lists empty.
     */
    public static List<Car> listAll() {
        List<Car> all = Car.listAll(Car.class);
        for (Car car : all) {
            car.deserializePhotos();
        }

        return all;
    }

    /**
     * Same as listAll for one record; the loaded car is used directly, so the id must belong to a
     * stored car.
     */
    public static Car findById(long id) {
        Car car = Car.findById(Car.class, id);
        car.deserializePhotos();
        return car;
    }

    /**
     * Rebuilds both lists and restores the trailing slot: an empty list gets one null entry, and a
     * car without an id whose last entry is a real photo (not empty, not NO_PHOTO) gets a null
     * appended. Example: an unsaved car whose extras read back as [a] becomes [a, null]; [a,
     * NO_PHOTO] is left as is.
     */
    public void deserializePhotos() {
        this.damagePhotos = Utils.deserializeListString(this.savedDamagePhotos);

        if (this.damagePhotos.size() == 0) {
            this.damagePhotos.add(null);
        } else if (!this.wasSaved() &&
                (!TextUtils.isEmpty(this.damagePhotos.get(this.damagePhotos.size()-1)) && !this.damagePhotos.get(this.damagePhotos.size()-1).equals("NO_PHOTO"))) {
            this.damagePhotos.add(null);
        }

        this.extraPhotos = Utils.deserializeListString(this.savedExtraPhotos);

        if (this.extraPhotos.size() == 0) {
            this.extraPhotos.add(null);
        } else if (!this.wasSaved() &&
                (!TextUtils.isEmpty(this.extraPhotos.get(this.extraPhotos.size()-1))) && !this.extraPhotos.get(this.extraPhotos.size()-1).equals("NO_PHOTO")) {
            this.extraPhotos.add(null);
        }
    }

    /**
     * Basic indices read the type's string array. Extra and damage slots are numbered from 1
     * within their own list, and the last three indices are certificate 1, certificate 2 and
     * garage. Example: type 2 with extras [a, null] labels index 6 as extra 2 (6 - 5 = 1, shown as
     * 2). Unknown indices give an empty string.
     */
    public String getPhotoName(Context context, int photoIndex) {
        if (photoIndex < getBasicPhotoCount()) {
            // Each type's string arrays must list the basic photos in the same order as the
            // getPhoto switch for that type.
            if (type == STATE_BASIC+1)
                return context.getResources().getStringArray(R.array.car_type1_photo_names)[photoIndex];
            if (type == STATE_BASIC+2)
                return context.getResources().getStringArray(R.array.car_type2_photo_names)[photoIndex];
            if (type == STATE_BASIC+3)
                return context.getResources().getStringArray(R.array.car_type3_photo_names)[photoIndex];
            if (type == STATE_BASIC+4)
                return context.getResources().getStringArray(R.array.car_type4_photo_names)[photoIndex];
        } else {
            photoIndex -= getBasicPhotoCount();
            if (photoIndex < extraPhotos.size())
                return context.getString(R.string.extra) + " " + (photoIndex + 1);
            photoIndex -= extraPhotos.size();
            if (photoIndex < damagePhotos.size())
                return context.getString(R.string.damages) + " " + (photoIndex + 1);
            photoIndex -= damagePhotos.size();
            if (photoIndex == 0)
                return context.getString(R.string.certificate1);
            if (photoIndex == 1)
                return context.getString(R.string.certificate2);
            if (photoIndex == 2)
                return context.getString(R.string.garage);
        }
        return "";
    }

    /**
     * Uses the same index walk as getPhotoName, but every extra slot shares one description and
     * every damage slot shares another, without numbers.
     */
    public String getPhotoDesc(Context context, int photoIndex) {
        if (photoIndex < getBasicPhotoCount()) {
            if (type == STATE_BASIC+1)
                return context.getResources().getStringArray(R.array.car_type1_photo_descs)[photoIndex];
            if (type == STATE_BASIC+2)
                return context.getResources().getStringArray(R.array.car_type2_photo_descs)[photoIndex];
            if (type == STATE_BASIC+3)
                return context.getResources().getStringArray(R.array.car_type3_photo_descs)[photoIndex];
            if (type == STATE_BASIC+4)
                return context.getResources().getStringArray(R.array.car_type4_photo_descs)[photoIndex];
        } else {
            photoIndex -= getBasicPhotoCount();
            if (photoIndex < extraPhotos.size())
                return context.getString(R.string.extra_desc);
            photoIndex -= extraPhotos.size();
            if (photoIndex < damagePhotos.size())
                return context.getString(R.string.damage_desc);
            photoIndex -= damagePhotos.size();
            if (photoIndex == 0)
                return context.getString(R.string.certificate1_desc);
            if (photoIndex == 1)
                return context.getString(R.string.certificate2_desc);
            if (photoIndex == 2)
                return context.getString(R.string.garage_desc);
        }
        return "";
    }

    /**
     * Returns default photo resource
     *
     * @return drawable resource id, -1 if none
     */

    public int getDefaultPhoto(Context context, int photoIndex) {
        // Basic indices read a drawable from the type's typed array, and the array is recycled
        // before returning. getResourceId yields 0 when that entry is not a resource, so 0 as well
        // as -1 can mean no image.
        if (photoIndex < getBasicPhotoCount()) {
            TypedArray arr = null;
            if (type == STATE_BASIC+1)
                arr = context.getResources().obtainTypedArray(R.array.car_type1_default_photo);
            if (type == STATE_BASIC+2)
                arr = context.getResources().obtainTypedArray(R.array.car_type2_default_photo);
            if (type == STATE_BASIC+3)
                arr = context.getResources().obtainTypedArray(R.array.car_type3_default_photo);
            if (type == STATE_BASIC+4)
                arr = context.getResources().obtainTypedArray(R.array.car_type4_default_photo);
            if (arr != null) {
                int resId = arr.getResourceId(photoIndex, 0);
                arr.recycle();
                return resId;
            }
        } else {
            photoIndex -= getBasicPhotoCount();
            // For extra, damage and garage slots, any type other than 1 to 3 falls through to the
            // truck images.
            if (photoIndex < extraPhotos.size()) {
                if (type == STATE_BASIC+1)
                    return R.drawable.auto_extra_vybava;
                if (type == STATE_BASIC+2)
                    return R.drawable.prives_extra_vybava;
                if (type == STATE_BASIC+3)
                    return R.drawable.motorka_extra_vybava;
                return R.drawable.truck_extra_vybava;
            }
            photoIndex -= extraPhotos.size();
            if (photoIndex < damagePhotos.size()) {
                if (type == STATE_BASIC+1)
                    return R.drawable.auto_poskozeni;
                if (type == STATE_BASIC+2)
                    return R.drawable.prives_poskozeni;
                if (type == STATE_BASIC+3)
                    return R.drawable.motorka_poskozeni;
                return R.drawable.truck_poskozeni;
            }
            photoIndex -= damagePhotos.size();
            if (photoIndex == 0)
                return R.drawable.tp_predni;
            if (photoIndex == 1)
                return R.drawable.tp_zadni;
            if (photoIndex == 2) {
                if (type == STATE_BASIC+1)
                    return R.drawable.auto_garaz;
                if (type == STATE_BASIC+2)
                    return R.drawable.prives_garaz;
                if (type == STATE_BASIC+3)
                    return R.drawable.motorka_garaz;
                return R.drawable.truck_garaz;
            }
        }
        return -1;
    }

    /**
     * Does photo exist (with relevant index)?
     *
     * @param photoIndex
     * @return wether photo exist or not
     */
    public boolean hasPhoto(int photoIndex) {
        // A slot counts only when it holds a real name: null, empty and NO_PHOTO all give false.
        return !TextUtils.isEmpty(getPhoto(photoIndex)) && !getPhoto(photoIndex).equals("NO_PHOTO");
    }

    /**
     * Returns the title resource for a slot left without a photo, for indices at or past the basic
     * count; indices past the garage slot give 0.
     */
    public int getNoPhotoTitle(int photoIndex) {
        photoIndex -= getBasicPhotoCount();
        if (photoIndex < extraPhotos.size())
            return R.string.no_extra_title;
        photoIndex -= extraPhotos.size();
        if (photoIndex < damagePhotos.size())
            return R.string.no_damage_title;
        photoIndex -= damagePhotos.size();
        if (photoIndex == 0)
            return R.string.no_certificate1_title;
        if (photoIndex == 1)
            return R.string.no_certificate2_title;
        if (photoIndex == 2)
            return R.string.no_garage_title;
        return 0;
    }

    /**
     * Description counterpart of getNoPhotoTitle, with the same index walk and the same 0 past the
     * garage slot.
     */
    public int getNoPhotoDesc(int photoIndex) {
        photoIndex -= getBasicPhotoCount();
        if (photoIndex < extraPhotos.size())
            return R.string.no_extra_desc;
        photoIndex -= extraPhotos.size();
        if (photoIndex < damagePhotos.size())
            return R.string.no_damage_desc;
        photoIndex -= damagePhotos.size();
        if (photoIndex == 0)
            return R.string.no_certificate1_desc;
        if (photoIndex == 1)
            return R.string.no_certificate2_desc;
        if (photoIndex == 2)
            return R.string.no_garage_desc;
        return 0;
    }

    /**
     * Returns file name of photo (with relevant index)
     *
     * @param photoIndex
     * @return empty string for an unknown index
     */

    public String getPhoto(int photoIndex) {
        // The same field sits at different indices per type: vinPhoto is index 5 for type 1 but 4
        // for the others, and boardPhoto is 8, 5 and 7 for types 1, 3 and 4. Any change to a
        // type's mapping must be copied into setPhoto, deletePhoto and that type's resource
        // arrays.
        if (photoIndex < getBasicPhotoCount()) {
            if (type == STATE_BASIC + 1)
                switch (photoIndex) {
                    case 0:
                        return leftFrontPhoto;
                    case 1:
                        return rightFrontPhoto;
                    case 2:
                        return rightBackPhoto;
                    case 3:
                        return leftBackPhoto;
                    case 4:
                        return enginePhoto;
                    case 5:
                        return vinPhoto;
                    case 6:
                        return outerWindshieldPhoto;
                    case 7:
                        return controlPhoto;
                    case 8:
                        return boardPhoto;
                    case 9:
                        return innerWindshieldPhoto;
                }
            if (type == STATE_BASIC + 2) {
                if (photoIndex == 0)
                    return leftFrontPhoto;
                else if (photoIndex == 1)
                    return rightFrontPhoto;
                else if (photoIndex == 2)
                    return rightBackPhoto;
                else if (photoIndex == 3)
                    return leftBackPhoto;
                else if (photoIndex == 4)
                    return vinPhoto;
            }
            if (type == STATE_BASIC + 3) {
                if (photoIndex == 0)
                    return leftFrontPhoto;
                else if (photoIndex == 1)
                    return rightFrontPhoto;
                else if (photoIndex == 2)
                    return rightBackPhoto;
                else if (photoIndex == 3)
                    return leftBackPhoto;
                else if (photoIndex == 4)
                    return vinPhoto;
                else if (photoIndex == 5)
                    return boardPhoto;
            }
            if (type == STATE_BASIC + 4)
                switch (photoIndex) {
                    case 0:
                        return leftFrontPhoto;
                    case 1:
                        return rightFrontPhoto;
                    case 2:
                        return rightBackPhoto;
                    case 3:
                        return leftBackPhoto;
                    case 4:
                        return vinPhoto;
                    case 5:
                        return outerWindshieldPhoto;
                    case 6:
                        return controlPhoto;
                    case 7:
                        return boardPhoto;
                    case 8:
                        return innerWindshieldPhoto;
                }
        } else {
            // Past the basic photos, the index is reduced by each group's size in turn. Example:
            // type 2 with extras [a, null] and damages [null] maps 5 and 6 to the extras, 7 to the
            // damage slot, and 8, 9 and 10 to certificate 1, certificate 2 and garage.
            photoIndex -= getBasicPhotoCount();
            if (photoIndex < extraPhotos.size())
                return extraPhotos.get(photoIndex);
            photoIndex -= extraPhotos.size();
            if (photoIndex < damagePhotos.size())
                return damagePhotos.get(photoIndex);
            photoIndex -= damagePhotos.size();
            if (photoIndex == 0)
                return certificate1Photo;
            if (photoIndex == 1)
                return certificate2Photo;
            if (photoIndex == 2)
                return garagePhoto;
        }
        return "";
    }

    /**
     * Deletes photo (with relevant index)
     *
     * @param photoIndex
     */

    public void deletePhoto(int photoIndex) {
        // Basic, certificate and garage slots are cleared to null, so the layout stays the same.
        // Extra and damage entries are removed instead, which moves every later index down by one.
        if (photoIndex < getBasicPhotoCount()) {
            if (type == STATE_BASIC+1)
                switch (photoIndex) {
                    case 0:
                        leftFrontPhoto = null;
                        break;
                    case 1:
                        rightFrontPhoto = null;
                        break;
                    case 2:
                        rightBackPhoto = null;
                        break;
                    case 3:
                        leftBackPhoto = null;
                        break;
                    case 4:
                        enginePhoto = null;
                        break;
                    case 5:
                        vinPhoto = null;
                        break;
                    case 6:
                        outerWindshieldPhoto = null;
                        break;
                    case 7:
                        controlPhoto = null;
                        break;
                    case 8:
                        boardPhoto = null;
                        break;
                    case 9:
                        innerWindshieldPhoto = null;
                        break;
                }
            else if (type == STATE_BASIC+2)
                switch (photoIndex) {
                    case 0:
                        leftFrontPhoto = null;
                        break;
                    case 1:
                        rightFrontPhoto = null;
                        break;
                    case 2:
                        rightBackPhoto = null;
                        break;
                    case 3:
                        leftBackPhoto = null;
                        break;
                    case 4:
                        vinPhoto = null;
                        break;
                }
            else if (type == STATE_BASIC+3)
                switch (photoIndex) {
                    case 0:
                        leftFrontPhoto = null;
                        break;
                    case 1:
                        rightFrontPhoto = null;
                        break;
                    case 2:
                        rightBackPhoto = null;
                        break;
                    case 3:
                        leftBackPhoto = null;
                        break;
                    case 4:
                        vinPhoto = null;
                        break;
                    case 5:
                        boardPhoto = null;
                        break;
                }
            else if (type == STATE_BASIC+4)
                switch (photoIndex) {
                    case 0:
                        leftFrontPhoto = null;
                        break;
                    case 1:
                        rightFrontPhoto = null;
                        break;
                    case 2:
                        rightBackPhoto = null;
                        break;
                    case 3:
                        leftBackPhoto = null;
                        break;
                    case 4:
                        vinPhoto = null;
                        break;
                    case 5:
                        outerWindshieldPhoto = null;
                        break;
                    case 6:
                        controlPhoto = null;
                        break;
                    case 7:
                        boardPhoto = null;
                        break;
                    case 8:
                        innerWindshieldPhoto = null;
                        break;
                }
        } else {
            photoIndex -= getBasicPhotoCount();
            if (photoIndex < extraPhotos.size()) {
                extraPhotos.remove(photoIndex);
                // Removing the only entry would leave the group with no slot to add into, so a
                // null slot is put back.
                if (extraPhotos.size() == 0)
                    extraPhotos.add(null);
                return;
            }
            photoIndex -= extraPhotos.size();
            if (photoIndex < damagePhotos.size()) {
                damagePhotos.remove(photoIndex);
                if (damagePhotos.size() == 0)
                    damagePhotos.add(null);
                return;
            }
            photoIndex -= damagePhotos.size();
            if (photoIndex == 0)
                certificate1Photo = null;
            else if (photoIndex == 1)
                certificate2Photo = null;
            else if (photoIndex == 2)
                garagePhoto = null;
        }
    }

    /**
     * Sets photo (with relevant index) by file name
     *
     * @param photoIndex
     * @param photo
     */

    public void setPhoto(int photoIndex, String photo) {
        // Basic, certificate and garage slots are simply assigned. Extra and damage values replace
        // the entry in place, and the group may then grow, which shifts every later index.
        if (photoIndex < getBasicPhotoCount()) {
            if (type == STATE_BASIC+1)
                switch (photoIndex) {
                    case 0:
                        leftFrontPhoto = photo;
                        break;
                    case 1:
                        rightFrontPhoto = photo;
                        break;
                    case 2:
                        rightBackPhoto = photo;
                        break;
                    case 3:
                        leftBackPhoto = photo;
                        break;
                    case 4:
                        enginePhoto = photo;
                        break;
                    case 5:
                        vinPhoto = photo;
                        break;
                    case 6:
                        outerWindshieldPhoto = photo;
                        break;
                    case 7:
                        controlPhoto = photo;
                        break;
                    case 8:
                        boardPhoto = photo;
                        break;
                    case 9:
                        innerWindshieldPhoto = photo;
                        break;
                }
            else if (type == STATE_BASIC+2)
                switch (photoIndex) {
                    case 0:
                        leftFrontPhoto = photo;
                        break;
                    case 1:
                        rightFrontPhoto = photo;
                        break;
                    case 2:
                        rightBackPhoto = photo;
                        break;
                    case 3:
                        leftBackPhoto = photo;
                        break;
                    case 4:
                        vinPhoto = photo;
                        break;
                }
            else if (type == STATE_BASIC+3)
                switch (photoIndex) {
                    case 0:
                        leftFrontPhoto = photo;
                        break;
                    case 1:
                        rightFrontPhoto = photo;
                        break;
                    case 2:
                        rightBackPhoto = photo;
                        break;
                    case 3:
                        leftBackPhoto = photo;
                        break;
                    case 4:
                        vinPhoto = photo;
                        break;
                    case 5:
                        boardPhoto = photo;
                        break;
                }
            else if (type == STATE_BASIC+4)
                switch (photoIndex) {
                    case 0:
                        leftFrontPhoto = photo;
                        break;
                    case 1:
                        rightFrontPhoto = photo;
                        break;
                    case 2:
                        rightBackPhoto = photo;
                        break;
                    case 3:
                        leftBackPhoto = photo;
                        break;
                    case 4:
                        vinPhoto = photo;
                        break;
                    case 5:
                        outerWindshieldPhoto = photo;
                        break;
                    case 6:
                        controlPhoto = photo;
                        break;
                    case 7:
                        boardPhoto = photo;
                        break;
                    case 8:
                        innerWindshieldPhoto = photo;
                        break;

                }
        } else {
            photoIndex -= getBasicPhotoCount();
            if (photoIndex < extraPhotos.size()) {
                extraPhotos.set(photoIndex, photo);

                // Filling the last slot appends a new null slot unless the value is NO_PHOTO.
                // Example: extras [a, null] with index basic + 1 set to b gives [a, b, null], and
                // every damage, certificate and garage index moves up by one. equals is called on
                // the value, so it must not be null here.
                if (photoIndex == extraPhotos.size()-1 && !photo.equals("NO_PHOTO"))
                    extraPhotos.add(null);
                return;
            }
            photoIndex -= extraPhotos.size();
            if (photoIndex < damagePhotos.size()) {
                damagePhotos.set(photoIndex, photo);
                if (photoIndex == damagePhotos.size()-1 && !photo.equals("NO_PHOTO"))
                    damagePhotos.add(null);
                return;
            } else {
                photoIndex -= damagePhotos.size();
                if (photoIndex == 0)
                    certificate1Photo = photo;
                else if (photoIndex == 1)
                    certificate2Photo = photo;
                else if (photoIndex == 2)
                    garagePhoto = photo;
            }
        }
    }

    /**
     * Gets number of photos
     *
     * @return basic, extra, damage, certificate and garage photo slots together
     */

    public int getPhotoCount() {
        // The 3 counts certificate 1, certificate 2 and garage; the list sizes include their
        // trailing null slots. Example: type 1 with extras [a, null] and damages [null] gives 10 +
        // 3 + 1 + 2 = 16.
        return this.getBasicPhotoCount() + 3 + damagePhotos.size() + extraPhotos.size();
    }

    /**
     * Returns the file name of the photoIndex-th slot, counted from 0, among those passing
     * hasPhoto, or null when there are fewer; each call rescans every slot. Example: slots [null,
     * a, NO_PHOTO, b] with photoIndex 1 give b.
     */
    public String getExistingPhoto(int photoIndex) {
        int count = 0;
        for (int i = 0; i < this.getPhotoCount(); i++) {
            if (hasPhoto(i)) {
                if (photoIndex == count)
                    return getPhoto(i);
                count++;
            }
        }
        return null;
    }

    /**
     * Counts only slots passing hasPhoto, so empty slots and NO_PHOTO markers are left out.
     */
    public int getExistingPhotoCount() {
        int count = 0;
        for (int i = 0; i < this.getPhotoCount(); i++) {
            if (hasPhoto(i)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the car's own list, trailing null slot included; changes made through it are what
     * save stores.
     */
    public List<String> getDamagePhoto() {
        return damagePhotos;
    }

    public List<String> getExtraPhoto() {
        return extraPhotos;
    }

    public boolean wasSent() {
        return sent;
    }

    public Long getDateTime() {
        return dateTime;
    }

    /**
     * Unboxes dateTime, so it must be set first. The pattern prints day, month and hour without
     * leading zeros, using the device's default locale.
     */
    public String getDateTimeText() {
        Date date = new Date();
        date.setTime(dateTime);
        SimpleDateFormat dateFormat = new SimpleDateFormat("d.M.yyyy H:mm", Locale.getDefault());
        return dateFormat.format(date);
    }

    public String getSpz() {
        return spz;
    }

    public void setSpz(String spz) {
        this.spz = spz;
    }

    public Boolean getHaveSpz() {
        return haveSpz;
    }

    public void setHaveSpz(boolean haveSpz) {
        this.haveSpz = haveSpz;
    }

    public String getRc() {
        return rc;
    }

    public void setRc(String rc) {
        this.rc = rc;
    }

    public String getCertificate1Photo() {
        return certificate1Photo;
    }

    public String getCertificate2Photo() {
        return certificate2Photo;
    }

    public String getGaragePhoto() {
        return garagePhoto;
    }

    public void setGaragePhoto(String garagePhoto) {
        this.garagePhoto = garagePhoto;
    }

    public boolean isTrueFill() {
        return trueFill;
    }

    public void setTrueFill(boolean trueFill) {
        this.trueFill = trueFill;
    }

    public void setNoOtherDamages(boolean noOtherDamages) {
        this.noOtherDamages = noOtherDamages;
    }

    public boolean isNoOtherDamages () {
        return noOtherDamages;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLatitude() {
        return this.latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLongitude() {
        return this.longitude;
    }

    /**
     * Gets request for sending to API
     *
     * @param documents
     * @return request with location, documents, car data and date
     */

    public RequestCarSend getRequest(Context context, List<Document> documents) {
        // Longitude comes first in this string.
        String location = longitude + ", " + latitude;
        String spzValue = haveSpz ? spz : null;
        String policyIdValue = haveSpz ? null : policyId;
        String typeStr = Integer.toString(type);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        // Unboxes dateTime, so a car without a set time cannot build a request.
        calendar.setTimeInMillis(dateTime);
        String date1 = dateFormat.format(calendar.getTime());
        // Characters 0 to 9 are the date and character 10 is the space, so this swaps that space
        // for T, giving local time in the yyyy-MM-ddTHH:mm:ss shape with no zone offset.
        String date2 = date1.substring(0, 10) + "T" + date1.substring(11);
        return new RequestCarSend(location, new Documents(documents), rc, policyIdValue, typeStr, spzValue, date2);
    }

    /**
     * Do fields of this car contain all necessary fields?
     *
     * @return Empty string is valid, error messages separated by new lines otherwise
     */

    public String getErrors(Context context) {
        String errors = "";

        // The identifier selected by haveSpz must be filled, as it is the only one sent.
        if (haveSpz ? TextUtils.isEmpty(spz) : TextUtils.isEmpty(policyId))
            errors += context.getString(R.string.error_spz);
        // Every message after the first is preceded by a newline, so an empty result means the car
        // passed.
        if (TextUtils.isEmpty(rc)) {
            if (errors.length() > 0)
                errors += "\n";
            errors += context.getString(R.string.error_rc);
        }
        // The no-other-damages confirmation must be set, or this message is added.
        if (!noOtherDamages) {
            if (errors.length() > 0)
                errors += "\n";
            errors += context.getString(R.string.error_other_damages);
        }
        // Only the first unacceptable slot adds the photos message, and then the loop stops. A
        // null or empty slot is allowed in the extra or damage group only when that group has more
        // than one entry, which covers the trailing slot once something has been added; NO_PHOTO
        // counts as filled. Example: extras [null] fail, extras [a, null] pass.
        for (int i = 0; i < getPhotoCount(); i++) {
            if (!TextUtils.isEmpty(getPhoto(i)))
                continue;
            if (isIndexExtraPhoto(i) && extraPhotos.size() > 1)
                continue;
            if (isIndexDamagePhoto(i) && damagePhotos.size() > 1)
                continue;
            if (errors.length() > 0)
                errors += "\n";
            errors += context.getString(R.string.error_photos);
            break;
        }
        return errors;
    }

    /**
     * Resolves the name inside the app files directory and wraps the file as an image/jpeg form
     * part whose field name and file name are both name. Returns null when the file is absent, and
     * the callers add that null to their lists unchanged.
     */
    private MultipartBody.Part file2body(Context context, String name, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (file.exists())
            return MultipartBody.Part.createFormData(name, name, RequestBody.create(MediaType.parse("image/jpeg"), file));
        return null;
    }

    /**
     * Builds one part per basic photo of the type, in a fixed order under fixed server names: 10
     * for type 1, 5 for type 2, 6 for type 3 and 9 for type 4, matching getBasicPhotoCount. Unlike
     * the other builders, it does not skip empty or NO_PHOTO names.
     */
    private List<MultipartBody.Part> getBasicPhotoBodies(Context context) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        parts.add(file2body(context, "rearLeft_0.jpg", leftBackPhoto));
        if (type != STATE_BASIC+2) // does not exist with type 2
            parts.add(file2body(context, "dashboard_0.jpg", boardPhoto));
        parts.add(file2body(context, "rearRight_0.jpg", rightBackPhoto));
        parts.add(file2body(context, "vin_0.jpg", vinPhoto));
        if (type == STATE_BASIC+1 || type == STATE_BASIC+4) // only exclusively for type 1 and 4
            parts.add(file2body(context, "windShield_0.jpg", outerWindshieldPhoto));
        if (type == STATE_BASIC+1 || type == STATE_BASIC+4) // only exclusively for type 1 and 4
            parts.add(file2body(context, "door_0.jpg", controlPhoto));
        parts.add(file2body(context, "frontLeft_0.jpg", leftFrontPhoto));
        if (type == STATE_BASIC+1) // only exclusively for type 1
            parts.add(file2body(context, "engine_0.jpg", enginePhoto));
        parts.add(file2body(context, "frontRight_0.jpg", rightFrontPhoto));
        if (type == STATE_BASIC+1 || type == STATE_BASIC+4) // only exclusively for type 1 and 4
            parts.add(file2body(context, "windShield_1.jpg", innerWindshieldPhoto));
        return parts;
    }

    private List<MultipartBody.Part> getGaragePhotoBodies(Context context) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(garagePhoto) && !garagePhoto.equals("NO_PHOTO"))
            parts.add(file2body(context, "garage_0.jpg", garagePhoto));
        return parts;
    }

    /**
     * Names are numbered by the count of parts already added, so skipped slots leave no gaps:
     * extras [a, NO_PHOTO, b, null] become extra_0.jpg and extra_1.jpg.
     */
    private List<MultipartBody.Part> getExtraPhotoBodies(Context context) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (String extraPhoto : extraPhotos) {
            if (!TextUtils.isEmpty(extraPhoto) && !extraPhoto.equals("NO_PHOTO"))
                parts.add(file2body(context, "extra_" + parts.size() + ".jpg", extraPhoto));
        }
        return parts;
    }

    /**
     * Same numbering as the extra builder, under the damage_ prefix.
     */
    private List<MultipartBody.Part> getDamagePhotoBodies(Context context) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (String damagePhoto : damagePhotos) {
            if (!TextUtils.isEmpty(damagePhoto) && !damagePhoto.equals("NO_PHOTO"))
                parts.add(file2body(context, "damage_" + parts.size() + ".jpg", damagePhoto));
        }
        return parts;
    }

    /**
     * Returns the parts for one upload group; a state outside 0 to 4 gives null rather than an
     * empty list.
     */
    public List<MultipartBody.Part> getPhotoBodies(Context context, int state) {
        switch (state) {
            case STATE_BASIC:
                return getBasicPhotoBodies(context);
            case STATE_EXTRA:
                return getExtraPhotoBodies(context);
            case STATE_DAMAGE:
                return getDamagePhotoBodies(context);
            case STATE_CERTIFICATE:
                return getCertificatePhotoBodies(context);
            case STATE_GARAGE:
                return getGaragePhotoBodies(context);
        }
        return null;
    }

    /**
     * Adds reg1_0.jpg and reg2_0.jpg only for certificates holding a real name, so the result can
     * have zero, one or two parts.
     */
    private List<MultipartBody.Part> getCertificatePhotoBodies(Context context) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(certificate1Photo) && !certificate1Photo.equals("NO_PHOTO"))
            parts.add(file2body(context, "reg1_0.jpg", certificate1Photo));
        if (!TextUtils.isEmpty(certificate2Photo) && !certificate2Photo.equals("NO_PHOTO"))
            parts.add(file2body(context, "reg2_0.jpg", certificate2Photo));
        return parts;
    }

    /**
     * Index range checks for the flat layout. Example: type 2 with extras [a, null] and damages
     * [null] makes 5 and 6 extra, 7 damage, and 8 and 9 certificate.
     */
    public boolean isIndexExtraPhoto(int photoIndex) {
        return photoIndex >= getBasicPhotoCount() && photoIndex < getBasicPhotoCount() + extraPhotos.size();
    }

    public boolean isIndexDamagePhoto(int photoIndex) {
        return photoIndex >= getBasicPhotoCount()+extraPhotos.size() && photoIndex < getBasicPhotoCount() + extraPhotos.size() + damagePhotos.size();
    }

    public boolean isIndexBasicPhoto(int photoIndex) {
        return photoIndex < getBasicPhotoCount();
    }

    /**
     * Matches only the two slots right after the damage list; the garage slot after them is not
     * included.
     */
    public boolean isIndexCertificatePhoto(int photoIndex) {
        return photoIndex == getBasicPhotoCount() + extraPhotos.size() + damagePhotos.size() ||
                photoIndex == getBasicPhotoCount() + extraPhotos.size() + damagePhotos.size() + 1;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    /**
     * Loads and rebuilds every stored car just to count those whose sent flag is false.
     */
    public static int getNotSendCount() {
        List<Car> cars = Car.listAll();
        int count = 0;
        for (Car car : cars) {
            if (!car.wasSent())
                count++;
        }
        return count;
    }

    public String getPolicyId() {
        return policyId;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    /**
     * Sugar ORM gives a record its id when it is saved, so a null id means this car was never
     * stored.
     */
    public boolean wasSaved() {
        return getId() != null;
    }

    public void setCertificate1Photo(String certificate1Photo) {
        this.certificate1Photo = certificate1Photo;
    }

    public void setCertificate2Photo(String certificate2Photo) {
        this.certificate2Photo = certificate2Photo;
    }

    /**
     * Drives the whole index layout: changing a count here shifts every extra, damage, certificate
     * and garage index for that type. Unknown types give 0, so every index goes straight to the
     * lists and the last three slots.
     */
    public int getBasicPhotoCount() {
        switch (type) {
            case STATE_BASIC+1:
                return 10;
            case STATE_BASIC+2: // no dashboard
                return 5;
            case STATE_BASIC+3: // no engine, windshield or control photos
                return 6;
            case STATE_BASIC+4: // as type 1 without engine
                return 9;
        }
        return 0;
    }
}
