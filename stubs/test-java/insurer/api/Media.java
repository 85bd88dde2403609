// Stand-in for the insurer's API (test stub, not the insurer's code): files it serves, made by code.
package insurer.api;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.Normalizer;

import javax.imageio.ImageIO;

/**
 * Small valid PDF, JPEG, PNG and SVG files generated at run time (documents, photos, captcha, icons).
 */
final class Media {

    static final SecureRandom RANDOM = new SecureRandom();

    private Media() {
    }

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private static String ascii(String s) {
        return Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .replaceAll("[^\\x20-\\x7e]", "?");
    }

    /** A one-page PDF showing a title and lines of text (Helvetica, ASCII). */
    static byte[] pdf(String title, String text) {
        StringBuilder content = new StringBuilder("BT /F1 18 Tf 50 780 Td (")
                .append(pdfEscape(title)).append(") Tj /F1 11 Tf");
        for (String line : (text == null ? "" : text).split("\n")) {
            content.append(" 0 -20 Td (").append(pdfEscape(line)).append(") Tj");
        }
        content.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String pdfEscape(String s) {
        return ascii(s).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    /** An image with a coloured background and a label; format "jpg" or "png". */
    static byte[] picture(String label, int width, int height, String format) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        int hue = label == null ? 0 : label.hashCode();
        g.setColor(Color.getHSBColor((hue & 0xff) / 255f, 0.35f, 0.9f));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.DARK_GRAY);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, height / 8)));
        g.drawString(label == null ? "" : label, width / 16, height / 2);
        g.dispose();
        return encode(image, format);
    }

    static byte[] jpeg(String label) {
        return picture(label, 320, 240, "jpg");
    }

    /** The captcha picture: the text with some noise lines, as PNG. */
    static byte[] captcha(String text) {
        BufferedImage image = new BufferedImage(200, 70, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 200, 70);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.LIGHT_GRAY);
        for (int i = 0; i < 8; i++) {
            g.drawLine(RANDOM.nextInt(200), RANDOM.nextInt(70), RANDOM.nextInt(200), RANDOM.nextInt(70));
        }
        g.setColor(new Color(30, 40, 90));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 34));
        for (int i = 0; i < text.length(); i++) {
            g.drawString(String.valueOf(text.charAt(i)), 18 + i * 34, 46 + RANDOM.nextInt(10) - 5);
        }
        g.dispose();
        return encode(image, "png");
    }

    /** A PNG standing for the payment QR code: the payment string (SPAYD) written on the picture. */
    static byte[] paymentCode(String payment) {
        return picture(payment, 900, 120, "png");
    }

    /** A bank's icon as an SVG document (coloured tile with its code). */
    static byte[] bankSvg(String code, String name) {
        int hue = Math.abs((code == null ? "" : code).hashCode()) % 360;
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"48\" height=\"48\" viewBox=\"0 0 48 48\">"
                + "<title>" + ascii(name).replace("&", "and").replace("<", "") + "</title>"
                + "<rect x=\"2\" y=\"2\" width=\"44\" height=\"44\" rx=\"8\" fill=\"#" + String.format("%06x", hsv(hue)) + "\"/>"
                + "<text x=\"24\" y=\"30\" font-size=\"14\" font-family=\"sans-serif\" fill=\"#ffffff\" text-anchor=\"middle\">"
                + ascii(code) + "</text></svg>";
        return svg.getBytes(StandardCharsets.UTF_8);
    }

    private static int hsv(int hue) {
        return Color.HSBtoRGB(hue / 360f, 0.6f, 0.7f) & 0xffffff;
    }

    static byte[] encode(BufferedImage image, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String randomCode(int digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    static String randomText(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    /** The MIME type for a file extension or type text. */
    static String mime(String fileType) {
        String t = fileType == null ? "" : fileType.toLowerCase().replace(".", "");
        switch (t) {
            case "pdf":
                return "application/pdf";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "txt":
                return "text/plain";
            default:
                return t.contains("/") ? t : "application/octet-stream";
        }
    }
}
