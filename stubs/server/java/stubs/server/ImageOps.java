// Part of the backend stand-in (BackendStub): plain image work standing in for the cloud AI services
// (body segmentation, face analysis, age change, cartoon and anime styles) and the catalogue pictures.
package stubs.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;
import java.util.function.IntUnaryOperator;

import javax.imageio.ImageIO;

/**
 * Pixel arithmetic on decoded pictures, with no model and no detection of a person or face, so any
 * picture that decodes gets an age, mood and face type and a cut-out. Results depend only on
 * colours, brightness, edges and the picture's width and height, so the same input always gives
 * the same output. The only fixed text is the five face types; a picture taller than wide by 1.3
 * times, for example, is always given the third one.
 */
final class ImageOps {

    private ImageOps() {
    }

    /** Null when the bytes are no readable image. */
    static BufferedImage decode(byte[] bytes) {
        try {
            return bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    static BufferedImage decodeBase64(String base64) {
        try {
            return decode(Base64.getMimeDecoder().decode(base64));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** format "png" keeps alpha; "jpg" drops it. */
    static byte[] encode(BufferedImage img, String format) {
        BufferedImage out = img;
        if (!format.equals("png") && img.getType() != BufferedImage.TYPE_INT_RGB) {
            out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
            out.getGraphics().drawImage(img, 0, 0, null);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(out, format, bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    static String base64(BufferedImage img, String format) {
        return Base64.getEncoder().encodeToString(encode(img, format));
    }

    static byte[] solidPng(int rgb, int width, int height) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[width * height];
        java.util.Arrays.fill(px, rgb);
        img.setRGB(0, 0, width, height, px, 0, width);
        return encode(img, "png");
    }

    // ---- pixel helpers

    private static int r(int c) { return (c >> 16) & 0xFF; }

    private static int g(int c) { return (c >> 8) & 0xFF; }

    private static int b(int c) { return c & 0xFF; }

    private static int clamp(double v) { return (int) Math.max(0, Math.min(255, Math.round(v))); }

    private static int rgb(double r, double g, double b) { return (clamp(r) << 16) | (clamp(g) << 8) | clamp(b); }

    private static int luma(int c) { return (299 * r(c) + 587 * g(c) + 114 * b(c)) / 1000; }

    private static int[] pixels(BufferedImage img) {
        return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
    }

    private static BufferedImage image(int[] px, int w, int h, boolean alpha) {
        BufferedImage out = new BufferedImage(w, h, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        out.setRGB(0, 0, w, h, px, 0, w);
        return out;
    }

    private static BufferedImage map(BufferedImage src, IntUnaryOperator f) {
        int[] px = pixels(src);
        for (int i = 0; i < px.length; i++) {
            px[i] = f.applyAsInt(px[i] & 0xFFFFFF);
        }
        return image(px, src.getWidth(), src.getHeight(), false);
    }

    /** Per-pixel gradient strength of the brightness (0..510). */
    private static int[] edges(int[] px, int w, int h) {
        int[] e = new int[px.length];
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int i = y * w + x;
                e[i] = Math.abs(luma(px[i + 1]) - luma(px[i - 1])) + Math.abs(luma(px[i + w]) - luma(px[i - w]));
            }
        }
        return e;
    }

    private static int posterize(int v, int levels) {
        int step = 255 / (levels - 1);
        return Math.round(v / (float) step) * step;
    }

    private static int posterizeRgb(int c, int levels) {
        return rgb(posterize(r(c), levels), posterize(g(c), levels), posterize(b(c), levels));
    }

    private static int saturate(int c, float factor) {
        float[] hsb = Color.RGBtoHSB(r(c), g(c), b(c), null);
        return Color.HSBtoRGB(hsb[0], Math.min(1f, hsb[1] * factor), hsb[2]) & 0xFFFFFF;
    }

    // ---- endpoints

    /**
     * Cut-out: the region joined to the border whose colour is near the average border colour
     * becomes transparent; the rest is kept opaque.
     */
    static BufferedImage cutOut(BufferedImage src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = pixels(src);
        long sr = 0, sg = 0, sb = 0, n = 0;
        for (int x = 0; x < w; x++) {
            for (int y : new int[]{0, h - 1}) {
                int c = px[y * w + x];
                sr += r(c); sg += g(c); sb += b(c); n++;
            }
        }
        for (int y = 0; y < h; y++) {
            for (int x : new int[]{0, w - 1}) {
                int c = px[y * w + x];
                sr += r(c); sg += g(c); sb += b(c); n++;
            }
        }
        int bg = rgb(sr / (double) n, sg / (double) n, sb / (double) n);
        boolean[] background = new boolean[px.length];
        int[] queue = new int[px.length];
        int head = 0, tail = 0;
        for (int i = 0; i < px.length; i++) {
            int x = i % w, y = i / w;
            if ((x == 0 || y == 0 || x == w - 1 || y == h - 1) && near(px[i], bg)) {
                background[i] = true;
                queue[tail++] = i;
            }
        }
        while (head < tail) {
            int i = queue[head++], x = i % w;
            int[] next = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, i - w, i + w};
            for (int j : next) {
                if (j >= 0 && j < px.length && !background[j] && near(px[j], bg)) {
                    background[j] = true;
                    queue[tail++] = j;
                }
            }
        }
        for (int i = 0; i < px.length; i++) {
            px[i] = background[i] ? 0 : 0xFF000000 | (px[i] & 0xFFFFFF);
        }
        return image(px, w, h, true);
    }

    private static boolean near(int c, int ref) {
        return Math.abs(r(c) - r(ref)) + Math.abs(g(c) - g(ref)) + Math.abs(b(c) - b(ref)) < 90;
    }

    private static final String[][] FACE_TYPES = {
            {"圆脸", "脸部线条圆润柔和，适合带层次的侧分或蓬松的发型，拉长脸部视觉比例。"},
            {"方脸", "下颌线条清晰有力，适合柔和的卷发或侧分长发，弱化脸部棱角。"},
            {"鹅蛋脸", "脸型比例均衡，几乎适合所有发型，可大胆尝试短发或高马尾。"},
            {"瓜子脸", "下巴尖俏、线条流畅，适合增加两侧蓬松度的发型，让脸型更饱满。"},
            {"长脸", "脸部纵向较长，适合带刘海和两侧有量感的发型，缩短脸部视觉长度。"},
    };

    /**
     * Face analysis from measures of the picture's centre: texture and brightness give the age,
     * brightness and colourfulness the mood, the picture's proportions the face type.
     * Returns {age, faceEmotion, faceType, faceTypeAnalyse}.
     */
    static String[] analyse(BufferedImage src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = pixels(src);
        int[] e = edges(px, w, h);
        double bright = 0, sat = 0, edge = 0;
        int n = 0;
        for (int y = h / 4; y < h * 3 / 4; y++) {
            for (int x = w / 4; x < w * 3 / 4; x++) {
                int c = px[y * w + x];
                int max = Math.max(r(c), Math.max(g(c), b(c))), min = Math.min(r(c), Math.min(g(c), b(c)));
                bright += luma(c);
                sat += max == 0 ? 0 : (max - min) / (double) max;
                edge += e[y * w + x];
                n++;
            }
        }
        n = Math.max(n, 1);
        bright /= n;
        sat /= n;
        edge /= n;
        int age = (int) Math.max(6, Math.min(80, Math.round(18 + edge * 1.2 + (140 - bright) / 6)));
        String emotion = bright > 150 && sat > 0.25 ? "开心" : bright > 100 ? "平静" : "严肃";
        double ratio = h / (double) w;
        int type = ratio < 1.0 ? 0 : ratio < 1.25 ? 1 : ratio < 1.4 ? 2 : ratio < 1.6 ? 3 : 4;
        return new String[]{String.valueOf(age), emotion, FACE_TYPES[type][0], FACE_TYPES[type][1]};
    }

    /**
     * Ages under 30 give a brighter, smoother picture (more so the younger); older ages a greyer,
     * sepia, darker one (more so the older).
     */
    static BufferedImage changeAge(BufferedImage src, int age) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = pixels(src);
        int[] out = new int[px.length];
        if (age < 30) {
            double t = (30 - Math.max(age, 0)) / 30.0;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    double sr = 0, sg = 0, sb = 0;
                    int n = 0;
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dx = -1; dx <= 1; dx++) {
                            int xx = x + dx, yy = y + dy;
                            if (xx >= 0 && yy >= 0 && xx < w && yy < h) {
                                int c = px[yy * w + xx];
                                sr += r(c); sg += g(c); sb += b(c); n++;
                            }
                        }
                    }
                    int c = px[y * w + x];
                    double lift = 0.2 * t, blur = 0.7 * t;
                    double rr = r(c) * (1 - blur) + sr / n * blur, gg = g(c) * (1 - blur) + sg / n * blur,
                            bb = b(c) * (1 - blur) + sb / n * blur;
                    out[y * w + x] = rgb(rr + (255 - rr) * lift, gg + (255 - gg) * lift, bb + (255 - bb) * lift);
                }
            }
        } else {
            double t = Math.min(1, (age - 30) / 40.0);
            for (int i = 0; i < px.length; i++) {
                int c = px[i];
                double sr = 0.393 * r(c) + 0.769 * g(c) + 0.189 * b(c);
                double sg = 0.349 * r(c) + 0.686 * g(c) + 0.168 * b(c);
                double sb = 0.272 * r(c) + 0.534 * g(c) + 0.131 * b(c);
                double mix = 0.4 + 0.5 * t, dark = 1 - 0.2 * t;
                out[i] = rgb((r(c) * (1 - mix) + sr * mix) * dark, (g(c) * (1 - mix) + sg * mix) * dark,
                        (b(c) * (1 - mix) + sb * mix) * dark);
            }
        }
        return image(out, w, h, false);
    }

    /** Flat colour areas. */
    static BufferedImage posterize(BufferedImage src, int levels) {
        return map(src, c -> posterizeRgb(c, levels));
    }

    /** Flat colours with dark outlines. */
    static BufferedImage cartoon(BufferedImage src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = pixels(src);
        int[] e = edges(px, w, h);
        for (int i = 0; i < px.length; i++) {
            px[i] = e[i] > 60 ? 0x202020 : posterizeRgb(px[i], 5);
        }
        return image(px, w, h, false);
    }

    /**
     * The anime-style filters: "handdrawn" (pale colours, pencil lines), "anime" (flat vivid
     * colours), "sketch" (grey pencil lines only), "artstyle" (rich painted colours). Null for any
     * other style.
     */
    static BufferedImage style(BufferedImage src, String style) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = pixels(src);
        int[] e = edges(px, w, h);
        for (int i = 0; i < px.length; i++) {
            int c = px[i] & 0xFFFFFF;
            switch (style) {
                case "handdrawn": {
                    double pen = Math.min(1, e[i] / 120.0);
                    double rr = 255 - (255 - r(c)) * 0.55, gg = 255 - (255 - g(c)) * 0.55, bb = 255 - (255 - b(c)) * 0.55;
                    px[i] = rgb(rr * (1 - pen) + 60 * pen, gg * (1 - pen) + 60 * pen, bb * (1 - pen) + 60 * pen);
                    break;
                }
                case "anime":
                    px[i] = saturate(posterizeRgb(c, 6), 1.5f);
                    break;
                case "sketch": {
                    int v = 255 - Math.min(255, e[i] * 3);
                    px[i] = rgb(v, v, v);
                    break;
                }
                case "artstyle":
                    px[i] = saturate(posterizeRgb(c, 8), 1.3f);
                    break;
                default:
                    return null;
            }
        }
        return image(px, w, h, false);
    }
}
