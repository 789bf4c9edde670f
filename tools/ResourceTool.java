import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Makes the game's resource files (a build tool, not part of the MIDlet).
 *
 * <pre>
 * java tools/ResourceTool.java fonts  OUTDIR   rasterises the two fonts (PNG page and metrics)
 *                                              from DejaVu Sans, writes levels.bin and the blank
 *                                              placeholders; run once, the output is committed
 * java tools/ResourceTool.java texts  SOURCE OUTDIR   turns the text source into mt.dat and its
 *                                              four language copies; the build runs it
 * </pre>
 */
public class ResourceTool {
	static final String[] LANGUAGE_FILES = { "mt.dat", "ES-mt.dat", "IT-mt.dat", "FR-mt.dat", "DE-mt.dat" };

	public static void main(String[] args) throws Exception {
		if (args[0].equals("fonts")) {
			File out = new File(args[1]);
			out.mkdirs();
			font(new Font("DejaVu Sans", Font.PLAIN, 11), new File(out, "pokerfont"));
			font(new Font("DejaVu Sans", Font.BOLD, 13), new File(out, "menufont"));
			level(new File(out, "levels.bin"));
			// The top backgrounds cover the titles above the map; the bars on the left show through.
			for (String name : new String[] { "menuback_top_wood", "menuback_top_metal", "menuback_top_marble" }) {
				blank(new File(out, name + ".png"), 240, 61, 51);
			}
			// The poker table's backgrounds: a top for each set, a bottom drawn 3 px in, which
			// together cover the screen.
			for (String name : new String[] { "poker_bg1_top_marble", "poker_bg1_top_metal", "poker_bg1_top_wood" }) {
				blank(new File(out, name + ".png"), 240, 160, 0);
			}
			blank(new File(out, "poker_bg1_bottom.png"), 234, 160, 0);
		} else {
			texts(new File(args[1]), new File(args[2]));
		}
	}

	/** One row of glyphs for codes 33..254, white on transparent, and the metrics file. */
	static void font(Font font, File base) throws IOException {
		BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		FontMetrics fm = probe.createGraphics().getFontMetrics(font);
		int height = fm.getAscent() + fm.getDescent();
		int width = 0;
		for (int c = 33; c <= 254; c++) {
			width += glyphWidth(fm, c);
		}
		BufferedImage page = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = page.createGraphics();
		g.setFont(font);
		g.setColor(Color.WHITE);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		data.writeByte(1);
		data.writeByte(254 - 33 + 1);
		data.writeByte(height);
		data.writeByte(fm.charWidth(' '));
		int x = 0;
		for (int c = 33; c <= 254; c++) {
			int w = glyphWidth(fm, c);
			if (font.canDisplay((char) c)) {
				g.drawString(String.valueOf((char) c), x, fm.getAscent());
			}
			data.writeByte(c);
			data.writeByte(w);
			data.writeShort(x);
			x += w;
		}
		ImageIO.write(page, "png", new File(base.getPath() + ".png"));
		Files.write(new File(base.getPath() + ".font").toPath(), bytes.toByteArray());
	}

	/** A blank black picture, transparent left of x. */
	static void blank(File file, int width, int height, int x) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.BLACK);
		g.fillRect(x, 0, width - x, height);
		ImageIO.write(image, "png", file);
	}

	static int glyphWidth(FontMetrics fm, int c) {
		return Math.max(1, fm.charWidth((char) c));
	}

	/**
	 * One 13 x 9 level, ground everywhere, with pickup spots (16..20) off the walkers' rows and
	 * columns. The file skips 4 bytes and a block of n bytes (n = 0 here) before the level.
	 */
	static void level(File file) throws IOException {
		int w = 13;
		int h = 9;
		byte[] cells = new byte[w * h];
		int[][] pickups = { { 6, 6, 16 }, { 10, 6, 17 }, { 1, 5, 18 }, { 6, 3, 19 }, { 10, 3, 20 } };
		for (int[] p : pickups) {
			cells[p[1] * w + p[0]] = (byte) p[2];
		}
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(2 + cells.length);
		out.writeByte(w);
		out.writeByte(h);
		out.write(cells);
		out.close();
	}

	/**
	 * A text a line, in id order. {1}..{4} become phrase tags (bytes 1, n) and \n a new line.
	 * Written as a big-endian count, then per text a short length and its Latin-1 bytes.
	 */
	static void texts(File source, File outDir) throws IOException {
		List<String> lines = Files.readAllLines(source.toPath(), StandardCharsets.UTF_8);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		data.writeShort(lines.size());
		for (String line : lines) {
			String text = line.replace("\\n", "\n");
			for (int n = 1; n <= 4; n++) {
				text = text.replace("{" + n + "}", "\u0001" + (char) n);
			}
			byte[] latin = text.getBytes(StandardCharsets.ISO_8859_1);
			data.writeShort(latin.length);
			data.write(latin);
		}
		outDir.mkdirs();
		for (String name : LANGUAGE_FILES) {
			Files.write(new File(outDir, name).toPath(), bytes.toByteArray());
		}
	}
}
