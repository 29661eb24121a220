// Stands in for the app's media storage (https://content.example/stg/img/..., https://catalog.example/stg/map/...):
// placeholder PNG pictures, one solid colour each, for the files the catalog and the blog name.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * A picture exists when the catalog has a pictures element whose filepath is the file (its width x height,
 * within 1..{@link #MAX_SIDE}), or a blog article names it as its image ({@link WebContent#BLOG_IMAGE_WIDTH} x
 * {@link WebContent#BLOG_IMAGE_HEIGHT}); a map exists when a maps element has the filepath
 * ({@link #MAP_SIDE} square). Anything else is not found. The colour follows from the file name.
 */
final class Media {
    static final int MAX_SIDE = 1024;
    static final int DEFAULT_SIDE = 256;
    static final int MAP_SIDE = 512;

    private Media() {}

    /** The PNG of img/&lt;file&gt;, or null. */
    static byte[] picture(String file) {
        for (Map<String, Object> p : CatalogStore.all("pic")) {
            if (file.equals(Json.str(p, "filepath"))) {
                return png(side(Json.num(p, "width")), side(Json.num(p, "height")), colour(file));
            }
        }
        if (WebContent.blogImages().contains(file)) {
            return png(WebContent.BLOG_IMAGE_WIDTH, WebContent.BLOG_IMAGE_HEIGHT, colour(file));
        }
        return null;
    }

    /** The PNG of map/&lt;file&gt;, or null. */
    static byte[] map(String file) {
        for (Map<String, Object> m : CatalogStore.all("map")) {
            if (file.equals(Json.str(m, "filepath"))) return png(MAP_SIDE, MAP_SIDE, colour(file));
        }
        return null;
    }

    private static int side(long v) {
        return v <= 0 ? DEFAULT_SIDE : (int) Math.min(v, MAX_SIDE);
    }

    /** A soft colour from the file name: the hue from its hash, fixed saturation and brightness. */
    static int colour(String name) {
        double h = (name.hashCode() & 0xffff) / 65536.0 * 6;
        double v = 0.85, c = v * 0.45, x = c * (1 - Math.abs(h % 2 - 1)), m = v - c;
        double[][] sectors = {{c, x, 0}, {x, c, 0}, {0, c, x}, {0, x, c}, {x, 0, c}, {c, 0, x}};
        double[] rgb = sectors[(int) h % 6];
        int r = (int) Math.round((rgb[0] + m) * 255), g = (int) Math.round((rgb[1] + m) * 255);
        int b = (int) Math.round((rgb[2] + m) * 255);
        return r << 16 | g << 8 | b;
    }

    /** A w x h PNG of one RGB colour (8-bit RGB, no filter), encoded here. */
    static byte[] png(int w, int h, int rgb) {
        try {
            byte[] row = new byte[1 + 3 * w];
            for (int x = 0; x < w; x++) {
                row[1 + 3 * x] = (byte) (rgb >> 16);
                row[2 + 3 * x] = (byte) (rgb >> 8);
                row[3 + 3 * x] = (byte) rgb;
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                for (int y = 0; y < h; y++) d.write(row);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            writeInt(header, w);
            writeInt(header, h);
            header.write(new byte[] {8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
