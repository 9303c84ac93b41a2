// Stand-in server (for the aggregator's picture host): the pictures that notices name, drawn from
// their names: /images/<width>x<height>.png is a solid PNG of that size; any other name is missing.
package standin.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Images {

    private static final Pattern SIZE = Pattern.compile("([0-9]{1,4})x([0-9]{1,4})\\.png");

    private Images() {
    }

    static StandInServer.Reply png(String name) {
        Matcher m = SIZE.matcher(name);
        int w = m.matches() ? Integer.parseInt(m.group(1)) : 0;
        int h = m.matches() ? Integer.parseInt(m.group(2)) : 0;
        if (w == 0 || h == 0) {
            return StandInServer.Reply.notFound();
        }
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(0x2E7D32).getRGB();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new StandInServer.Reply(200, "image/png", out.toByteArray());
    }
}
