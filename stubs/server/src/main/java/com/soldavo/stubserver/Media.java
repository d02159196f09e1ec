/*
 * Stand-in for the app's own servers, for local runs and tests (not the real service).
 * The /dash/ base: tiny media made by code for each title, nothing copyrighted: a short EPUB
 * for ebooks, a comic archive of plain pages for comics, and for audio and video a DASH
 * manifest over seconds of silence (a minute and more for one audiobook), and plain one-color covers. None of it is encrypted; keys come from /license,
 * which refuses.
 */
package com.soldavo.stubserver;

import com.soldavo.stubserver.Catalog.Title;
import com.soldavo.stubserver.StubServer.Call;
import com.soldavo.stubserver.StubServer.Reply;
import com.soldavo.stubserver.Store.Fail;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

final class Media {

    private static final int RATE = 8000;
    private final Store st;

    Media(Store st) { this.st = st; }

    /** The file a download of this title points at. */
    static String fileFor(Title t) {
        switch (t.kind.name) {
            case "EBOOK": return "content.epub";
            case "COMIC": return "content.cbz";
            default: return "Manifest.mpd";
        }
    }

    Reply handle(Call c) {
        if (!c.method.equals("GET") && !c.method.equals("HEAD")) throw new Fail(405, "Media is read-only.");
        if (c.seg.size() != 2) throw new Fail(404, "No such media file.");
        if ((c.seg.get(0).equals("branding") || c.seg.get(0).equals("splash")) && c.seg.get(1).endsWith(".png")) return new Reply(200, "image/png", logo(c.seg.get(1)));
        if (c.seg.get(0).equals("covers") && c.seg.get(1).matches(".+\\.jpe?g")) return new Reply(200, "image/jpeg", cover(c.seg.get(1)));
        if (c.seg.get(0).equals("pages") && c.seg.get(1).endsWith(".html"))
            return Reply.html("<!doctype html><title>Stand-in page</title><p>This page of the stand-in server stands in for "
                    + esc(c.seg.get(1).replace(".html", "").replace('-', ' ')) + ".</p>");
        Title t = st.cat.byMediaKey(c.seg.get(0));
        if (t == null) throw new Fail(404, "No media " + c.seg.get(0) + ".");
        String file = c.seg.get(1);
        String kind = t.kind.name;
        if (file.equals("content.epub") && kind.equals("EBOOK")) return new Reply(200, "application/epub+zip", epub(t));
        if (file.equals("content.cbz") && kind.equals("COMIC")) return new Reply(200, "application/vnd.comicbook+zip", comic(t));
        if (!kind.equals("EBOOK") && !kind.equals("COMIC")) {
            if (file.equals("Manifest.mpd")) return new Reply(200, "application/dash+xml", manifest(t).getBytes(StandardCharsets.UTF_8));
            if (file.equals("audio.wav")) return new Reply(200, "audio/wav", silence(Math.max(1, t.seconds)));
        }
        throw new Fail(404, "No file " + file + " for " + t.title + ".");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A static DASH manifest with one audio representation: a WAV file of silence as long as the title. */
    static String manifest(Title t) {
        int seconds = Math.max(1, t.seconds);
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!-- stand-in media for local runs and tests -->\n"
                + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\""
                + " minBufferTime=\"PT1S\" mediaPresentationDuration=\"PT" + seconds + "S\">\n"
                + "  <Period id=\"0\" start=\"PT0S\" duration=\"PT" + seconds + "S\">\n"
                + "    <AdaptationSet id=\"0\" contentType=\"audio\" mimeType=\"audio/wav\" lang=\"en\">\n"
                + "      <Label>" + esc(t.title) + "</Label>\n"
                + "      <Representation id=\"audio\" codecs=\"pcm\" bandwidth=\"" + RATE * 16 + "\" audioSamplingRate=\"" + RATE + "\">\n"
                + "        <BaseURL>audio.wav</BaseURL>\n"
                + "      </Representation>\n"
                + "    </AdaptationSet>\n"
                + "  </Period>\n"
                + "</MPD>\n";
    }

    /** Mono 16-bit PCM silence at 8 kHz. */
    static byte[] silence(int seconds) {
        int data = RATE * 2 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data);
        return b.array();
    }

    /** An EPUB 3 with one short page per chapter, written from the title's own text. */
    static byte[] epub(Title t) {
        int pages = Math.max(1, t.pages);
        StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            stored(zip, "mimetype", "application/epub+zip".getBytes(StandardCharsets.US_ASCII));
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>\n");
            for (int i = 1; i <= pages; i++) {
                manifest.append("<item id=\"ch").append(i).append("\" href=\"ch").append(i).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"ch").append(i).append("\"/>");
                nav.append("<li><a href=\"ch").append(i).append(".xhtml\">Chapter ").append(i).append("</a></li>");
                put(zip, "OEBPS/ch" + i + ".xhtml", xhtml("Chapter " + i, "<h1>Chapter " + i + "</h1><p>" + esc(t.synopsis) + "</p>"
                        + "<p>This short text stands in for " + esc(t.title) + " on a local test server.</p>"));
            }
            put(zip, "OEBPS/nav.xhtml", xhtml("Contents", "<nav epub:type=\"toc\" id=\"toc\"><ol>" + nav + "</ol></nav>"));
            String author = t.primaryArtist() == null ? "" : t.primaryArtist().name;
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"id\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"id\">stub-" + t.id + "</dc:identifier>"
                    + "<dc:title>" + esc(t.title) + "</dc:title><dc:creator>" + esc(author) + "</dc:creator><dc:language>en</dc:language>"
                    + "<meta property=\"dcterms:modified\">2024-01-01T00:00:00Z</meta>"
                    + (t.fixedLayout ? "<meta property=\"rendition:layout\">pre-paginated</meta>" : "") + "</metadata>"
                    + "<manifest><item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>" + manifest + "</manifest>"
                    + "<spine>" + spine + "</spine></package>\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    private static String xhtml(String title, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\">"
                + "<head><title>" + esc(title) + "</title></head><body>" + body + "</body></html>\n";
    }

    /** A comic archive of plain numbered pages, drawn as small PNGs. */
    static byte[] comic(Title t) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 1; i <= Math.max(1, t.pages); i++) {
                BufferedImage img = new BufferedImage(120, 180, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                g.setColor(Color.getHSBColor((t.id * 37 % 100) / 100f, 0.3f, 0.95f));
                g.fillRect(0, 0, 120, 180);
                g.setColor(Color.BLACK);
                g.drawRect(6, 6, 107, 167);
                g.drawString("Page " + i, 36, 95);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(img, "png", png);
                zip.putNextEntry(new ZipEntry(String.format("page%03d.png", i)));
                zip.write(png.toByteArray());
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /** A plain square logo in a color taken from the file name. */
    static byte[] logo(String name) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((Math.abs(name.hashCode()) % 100) / 100f, 0.5f, 0.8f));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    /** A plain cover, one solid color per art key (the name up to its size suffix, e.g. art101 of art101_270.jpeg). */
    static byte[] cover(String name) {
        String key = name.split("_")[0];
        BufferedImage img = new BufferedImage(270, 405, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(Math.floorMod(key.hashCode(), 1000) * 0.618034f % 1f, 0.5f, 0.8f));
        g.fillRect(0, 0, 270, 405);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpeg", jpeg);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return jpeg.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** The EPUB mimetype entry must come first and be stored, not compressed. */
    private static void stored(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry e = new ZipEntry(name);
        e.setMethod(ZipEntry.STORED);
        e.setSize(data.length);
        CRC32 crc = new CRC32();
        crc.update(data);
        e.setCrc(crc.getValue());
        zip.putNextEntry(e);
        zip.write(data);
        zip.closeEntry();
    }
}
