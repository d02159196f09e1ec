/*
 * Decrypts and parses a downloaded EPUB book, builds an Ebook from it, stores that Ebook through
 * the framework's ebook data service and returns it. The constructor decrypts the book's key, and
 * every XML file of the book is then decrypted with that key in readRootElement before it is
 * parsed. parse reads container.xml to find the OPF package, walks the OPF to fill the manifest,
 * spine, guide, audio track and media overlay fields, and reads the NCX or XHTML table of contents
 * into tocItems. It then builds a reflowable or fixed-layout book by matching each spine chapter
 * to its manifest href and title.
 */
package com.soldavo.android.util;

import android.graphics.Point;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;

import com.soldavo.android.bean.Content;
import com.soldavo.android.bean.ebook.Chapter;
import com.soldavo.android.bean.ebook.Ebook;
import com.soldavo.android.bean.ebook.EbookType;
import com.soldavo.android.bean.ebook.Page;
import com.soldavo.android.ebook.ErrorLogger;
import com.soldavo.android.service.FrameworkService;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * parse fills these instance fields and never clears them, so a second parse on the same instance
 * appends to spine and adds to the maps left by the first.
 */
public final class EpubParser {

    /**
     * Taken from the factory at construction; it supplies the download location and the ebook data
     * service that stores the result.
     */
    private final FrameworkService frameworkService = FrameworkServiceFactory.getInstance();
    /**
     * Download directory of the content; every book path is built by concatenating onto it, for
     * example baseLocation + "/META-INF/container.xml".
     */
    private final String baseLocation;
    /**
     * Book key decrypted in the constructor; readRootElement wraps it in an AES SecretKeySpec for
     * each file.
     */
    private final byte[] decryptionKey;
    private final AESCryptoUtil aesCryptoUtil;
    /**
     * href of the manifest item whose properties is "nav"; used as the table of contents when the
     * spine's toc id gives no existing file.
     */
    private String alternateTocLocation;
    /**
     * opfRelativePath is the container's full-path, relativePath its directory with a leading and
     * trailing slash, and tocId the spine's toc attribute.
     */
    private String opfRelativePath, relativePath, tocId;
    private final Content content;
    /**
     * Keyed by manifest id; SMIL and audio items are kept out of it.
     */
    private final Map<String, ManifestItem> manifestItems;
    /**
     * Maps a content href, without any fragment, to its title; the guide fills it first and the
     * NCX or nav document adds to it.
     */
    private final Map<String, String> tocItems;
    /**
     * Maps an audio file name (the last path segment) to its manifest href, so a SMIL audio src
     * reduced the same way finds the file.
     */
    private final Map<String, String> audioTracks;
    private final List<Chapter> spine;
    /**
     * Keyed by the SMIL item's manifest id, which a page's media-overlay attribute names; each
     * array holds one JSON object per par element.
     */
    private final Map<String, JSONArray> mediaOverlays;
    private String mediaActiveClass;
    /**
     * Viewport size of fixed-layout pages; 0 means not yet read.
     */
    private int height, width;

    public EpubParser(Content content) throws Throwable {
        // The key file and all book files live in this directory.
        baseLocation = frameworkService.getDownloadSqlManager().getDownloadLocation(content.getId());

        //open the key file
        File keyFile = new File(baseLocation, content.mediaKey + ".key");
        // The key file is stored encrypted; this DRM-derived value is the key used to decrypt it.
        byte[] tempKeyBuffer = DRMUtilsKt.getDrmDecrypterForContent(content);
        FileInputStream keyInputStream = new FileInputStream(keyFile);
        byte[] keyBuffer;
        try {
            // The key file holds Base64 text, and decoding it gives the encrypted book key.
            keyBuffer = Base64.decode(IOUtils.toByteArray(keyInputStream), Base64.DEFAULT);
        } finally {
            // Closes the stream even when reading or decoding fails.
            IOUtils.closeQuietly(keyInputStream);
        }
        aesCryptoUtil = new AESCryptoUtil();
        decryptionKey = aesCryptoUtil.decrypt(keyBuffer, tempKeyBuffer);

        this.content = content;
        manifestItems = new HashMap<>();
        tocItems = new HashMap<>();
        audioTracks = new HashMap<>();
        spine = new ArrayList<>();
        mediaOverlays = new HashMap<>();

        // Default active class, kept unless the OPF metadata names another.
        mediaActiveClass = "-epub-media-overlay-active";

        // A zero here makes the fixed-layout builder read the viewport from a page.
        this.height = 0;
        this.width = 0;
    }

    /**
     * Any read, decrypt or XML error propagates, and a book with no table of contents file fails
     * with an Exception.
     */
    public Ebook parse() throws Throwable {
        // container.xml must be read first because it sets opfRelativePath and relativePath, which
        // every later path uses.
        parseContainerXMLChildren(readRootElement(new File(baseLocation + "/META-INF/container.xml")));

        // The root gets index 0; the recursion gives each child an even index for the spine step
        // paths.
        listOPFChildren(readRootElement(new File(baseLocation + "/" + opfRelativePath)), 0);

        String tocUrl = null;
        // The manifest item named by the spine's toc attribute is preferred, but only if its file
        // exists under relativePath, for example baseLocation + "/OEBPS/" + "toc.ncx".
        if (!TextUtils.isEmpty(tocId) && manifestItems.get(tocId) != null && !TextUtils.isEmpty(manifestItems.get(tocId).href) && new File(baseLocation + relativePath + manifestItems.get(tocId).href).exists()) {
            tocUrl = manifestItems.get(tocId).href;
        }
        // Falls back to the nav document only when the toc id gave no existing file.
        if (TextUtils.isEmpty(tocUrl) && !TextUtils.isEmpty(alternateTocLocation) && new File(baseLocation + relativePath + alternateTocLocation).exists()) {
            tocUrl = alternateTocLocation;
        }
        if (TextUtils.isEmpty(tocUrl)) {
            ErrorLogger.getInstance().logError("Ebook toc file not found");
            throw new Exception("Ebook toc file not found");
        }

        // "ncx" is tested first, so a name containing both goes to the NCX parser; a name
        // containing neither is not parsed and titles then come only from the guide.
        if (tocUrl.contains("ncx")) {
            listNCXChildren(readRootElement(new File(baseLocation + relativePath + tocUrl)));
        } else if (tocUrl.contains("xhtml")) {
            listXHTMLChildren(readRootElement(new File(baseLocation + relativePath + tocUrl)));
        }

        return content.isFixedLayout() ? generateAndStoreFixedLayoutEbook() : generateAndStoreReflowableEbook();
    }

    /**
     * Descends through elements until it reaches container, then stores the first rootfile whose
     * media type is the OPF package type; an element without children ends that branch.
     */
    private void parseContainerXMLChildren(Element rootElement) throws Throwable {
        List<Element> children = rootElement.getChildren();
        if (children == null || children.size() == 0) {
            return;
        }

        if (rootElement.getName().equalsIgnoreCase("container")) {
            for (Element rootFilesElement : children) {
                if (rootFilesElement.getName().equalsIgnoreCase("rootfiles")) {
                    List<Element> rootFileElements = rootFilesElement.getChildren();
                    for (Element rootFileItem : rootFileElements) {
                        if (rootFileItem.getName().equalsIgnoreCase("rootfile")) {
                            if (rootFileItem.getAttributeValue("media-type").equalsIgnoreCase("application/oebps-package+xml")) {
                                opfRelativePath = rootFileItem.getAttributeValue("full-path");
                                if (opfRelativePath.contains("/")) {
                                    // Example: "OEBPS/content.opf" gives "/OEBPS/", and
                                    // "content.opf" with no slash gives "/".
                                    relativePath = "/" + opfRelativePath.substring(0, opfRelativePath.lastIndexOf("/")) + "/";
                                } else {
                                    relativePath = "/";
                                }
                                // Later rootfile entries are ignored once one matches.
                                return;
                            }
                        }
                    }
                }
            }
        } else {
            for (Element element : children) {
                parseContainerXMLChildren(element);
            }
        }
    }

    /**
     * indexedId is this element's even position among its parent's children (2, 4, 6 …), used as
     * the first step of each spine item's path.
     */
    private void listOPFChildren(Element rootElement, int indexedId) throws Throwable {

        List<Element> children = rootElement.getChildren();
        if (children == null || children.size() == 0) {
            return;
        }

        if (rootElement.getName().equalsIgnoreCase("manifest")) {
            String mediaType;
            String val;
            for (Element element : children) {
                // Defaults to "" so an item without a media type is stored as a manifest item.
                mediaType = element.getAttributeValue("media-type", "");
                if (mediaType.equals("application/smil+xml")) {
                    // SMIL files are read during the manifest walk, which needs relativePath to be
                    // set already.
                    parseSMILFile(element);
                } else if (mediaType.contains("audio")) {
                    val = element.getAttributeValue("href");
                    // Example: "audio/track1.mp3" is stored under the key "track1.mp3".
                    if (val.contains("/")) {
                        val = val.substring(val.lastIndexOf("/") + 1);
                    }
                    audioTracks.put(val, element.getAttributeValue("href"));
                } else {
                    ManifestItem manifestItem = new ManifestItem(
                            element.getAttributeValue("href"),
                            element.getAttributeValue("media-overlay")
                    );
                    manifestItems.put(element.getAttributeValue("id"), manifestItem);

                    if ("nav".equalsIgnoreCase(element.getAttributeValue("properties"))) {
                        alternateTocLocation = element.getAttributeValue("href");
                    }
                }
            }
        } else if (rootElement.getName().equalsIgnoreCase("spine")) {
            tocId = rootElement.getAttributeValue("toc");
            int spinePosition = 2;
            String spineId;
            for (Element element : children) {
                spineId = element.getAttributeValue("idref");
                // step path of the spine item, in steps of two
                spine.add(new Chapter(spineId, "/" + indexedId + "/" + spinePosition + "[" + spineId + "]", "", "", 0, 0, spine.size()));
                spinePosition += 2;
            }
        } else if (rootElement.getName().equalsIgnoreCase("guide")) {
            parseGuide(rootElement);
        } else if (rootElement.getName().equalsIgnoreCase("metadata")) {
            parseMetadata(rootElement);
        } else {
            // Other elements are descended into, each child taking index 2, 4, 6 in order, so a
            // spine that is the third child of package gets 6.
            int pos = 2;
            for (Element element : children) {
                listOPFChildren(element, pos);
                pos += 2;
            }
        }
    }

    /**
     * The first media:active-class meta with non-empty text wins; an empty one is skipped and the
     * search goes on.
     */
    private void parseMetadata(Element rootElement) throws Throwable {
        List<Element> children = rootElement.getChildren();
        for (Element metaElement : children) {
            if ("meta".equalsIgnoreCase(metaElement.getName()) && "media:active-class".equalsIgnoreCase(metaElement.getAttributeValue("property"))) {
                if (!TextUtils.isEmpty(metaElement.getText())) {
                    mediaActiveClass = metaElement.getText();
                    return;
                }
            }
        }
    }

    private void parseSMILFile(Element mediaItem) {
        try {
            Element rootElement = readRootElement(new File(baseLocation + relativePath + mediaItem.getAttributeValue("href")));
            JSONArray jsonObjects = new JSONArray();
            listSMILChildren(rootElement, jsonObjects);
            // Stored under the SMIL item's own id, which pages look up through their media-overlay
            // attribute.
            mediaOverlays.put(mediaItem.getAttributeValue("id"), jsonObjects);
        } catch (Throwable e) {
            // a broken SMIL file leaves the item without a media overlay
        }
    }

    // Reads an encrypted XML file of the book and returns its root element; the file is closed
    // whether or not it parses.
    private Element readRootElement(File file) throws Throwable {
        FileInputStream fileInputStream = new FileInputStream(file);
        try {
            // The whole file is read into memory and decrypted with the book key and mediaKey
            // before SAX parsing.
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(aesCryptoUtil.decrypt(IOUtils.toByteArray(fileInputStream), new SecretKeySpec(decryptionKey, "AES"), content.mediaKey));
            return new SAXBuilder().build(byteArrayInputStream).getRootElement();
        } finally {
            IOUtils.closeQuietly(fileInputStream);
        }
    }

    /**
     * Each par element becomes one JSON object appended in document order; other elements are
     * descended into. A par lacking text or audio keeps "" and 0 for the missing values.
     */
    private void listSMILChildren(Element rootElement, JSONArray jsonObjects) throws Throwable {
        List<Element> children = rootElement.getChildren();
        if (children == null || children.size() == 0) {
            return;
        }

        if (rootElement.getName().equalsIgnoreCase("par")) {
            String audioSrc = "", textSrc = "";
            int clipBegin = 0, clipEnd = 0;

            for (Element element : children) {
                if (element.getName().equalsIgnoreCase("text")) {
                    textSrc = element.getAttributeValue("src");
                    // Keeps the fragment after '#', so "page1.xhtml#w3" gives "w3"; without '#',
                    // indexOf gives -1 and the whole src is kept.
                    textSrc = textSrc.substring(textSrc.indexOf("#") + 1);
                } else if (element.getName().equalsIgnoreCase("audio")) {
                    audioSrc = element.getAttributeValue("src");
                    // Reduced to the file name so it matches the keys of audioTracks.
                    if (audioSrc.contains("/")) {
                        audioSrc = audioSrc.substring(audioSrc.lastIndexOf("/") + 1);
                    }
                    // Clip times are stored in milliseconds, as converted by the SMIL time helper.
                    clipBegin = SMILTimeUtilsKt.convertSMILValueToMilliSeconds(element.getAttributeValue("clipBegin"));
                    clipEnd = SMILTimeUtilsKt.convertSMILValueToMilliSeconds(element.getAttributeValue("clipEnd"));
                }
            }

            JSONObject obj = new JSONObject();
            obj.put("id", textSrc);
            obj.put("src", audioSrc);
            obj.put("clipBegin", clipBegin);
            obj.put("clipEnd", clipEnd);
            jsonObjects.put(obj);
        } else {
            for (Element element : children) {
                listSMILChildren(element, jsonObjects);
            }
        }
    }

    /**
     * Every guide child maps its href to its title; a repeated href overwrites the earlier title.
     */
    private void parseGuide(Element rootElement) throws Throwable {
        List<Element> children = rootElement.getChildren();
        for (Element element : children) {
            tocItems.put(element.getAttributeValue("href"), element.getAttributeValue("title"));
        }
    }

    /**
     * Finds navMap, then reads each navPoint's content src and label text, plus one level of
     * nested navPoints; fragments are dropped, so "ch1.xhtml#s2" becomes "ch1.xhtml".
     */
    private void listNCXChildren(Element rootElement) throws Throwable {
        List<Element> children = rootElement.getChildren();
        if (children == null || children.size() == 0) {
            return;
        }

        if (rootElement.getName().equalsIgnoreCase("navMap")) {

            List<Element> navPointsChildren;

            for (Element navPoint : children) {
                String link = "", title = "";
                navPointsChildren = navPoint.getChildren();
                for (Element element : navPointsChildren) {
                    if (element.getName().equalsIgnoreCase("content")) {
                        link = element.getAttributeValue("src");
                        if (link.indexOf("#") >= 0) {
                            link = link.substring(0, link.indexOf("#"));
                        }
                    } else if (element.getName().equalsIgnoreCase("navLabel")) {
                        List<Element> navLabelChildren = element.getChildren();
                        for (Element navLabelElement : navLabelChildren) {
                            if (navLabelElement.getName().equalsIgnoreCase("text")) {
                                title = navLabelElement.getText();
                            }
                        }
                    } else if (element.getName().equalsIgnoreCase("navPoint")) {
                        String nestedNavPointLink = "", nestedNavPointTitle = "";
                        for (Element nestedNavPointElement : element.getChildren()) {
                            if (nestedNavPointElement.getName().equalsIgnoreCase("content")) {
                                nestedNavPointLink = nestedNavPointElement.getAttributeValue("src");
                                if (nestedNavPointLink.indexOf("#") >= 0) {
                                    nestedNavPointLink = nestedNavPointLink.substring(0, nestedNavPointLink.indexOf("#"));
                                }
                            } else if (nestedNavPointElement.getName().equalsIgnoreCase("navLabel")) {
                                List<Element> navLabelChildren = nestedNavPointElement.getChildren();
                                for (Element navLabelElement : navLabelChildren) {
                                    if (navLabelElement.getName().equalsIgnoreCase("text")) {
                                        nestedNavPointTitle = navLabelElement.getText();
                                    }
                                }
                            }

                            // Checked after every child of the nested navPoint, so the entry is
                            // added once both link and title are known, in whichever order they
                            // appear.
                            if (!TextUtils.isEmpty(nestedNavPointLink) && !tocItems.containsKey(nestedNavPointLink) && !TextUtils.isEmpty(nestedNavPointTitle)) {
                                tocItems.put(nestedNavPointLink, nestedNavPointTitle);
                            }
                        }
                    }

                    // Checked after every child, and containsKey keeps the first title seen for a
                    // href, including a guide title.
                    if (!TextUtils.isEmpty(link) && !tocItems.containsKey(link) && !TextUtils.isEmpty(title)) {
                        tocItems.put(link, title);
                        link = "";
                        title = "";
                    }
                }
            }
        } else {
            for (Element parentLayer : children) {
                listNCXChildren(parentLayer);
            }
        }
    }

    /**
     * Descends until the first ol it meets, then reads the a link of each list item and descends
     * into nested ol lists; later entries overwrite earlier ones for the same href.
     */
    private void listXHTMLChildren(Element rootElement) throws Throwable {
        List<Element> children = rootElement.getChildren();
        if (children == null || children.size() == 0) {
            return;
        }

        if (rootElement.getName().equalsIgnoreCase("ol")) {

            List<Element> liChildren;

            String link, title;

            for (Element element : children) {
                liChildren = element.getChildren();

                for (Element linkedElement : liChildren) {

                    if (linkedElement.getName().equalsIgnoreCase("a")) {
                        link = linkedElement.getAttributeValue("href");
                        title = linkedElement.getText();

                        if (link.indexOf("#") >= 0) {
                            // With a fragment, the href part before '#' is the key and the title
                            // is turned into plain text through Html.fromHtml.
                            tocItems.put(link.substring(0, link.indexOf("#")), Html.fromHtml(title).toString());
                        } else {
                            tocItems.put(link, title);
                        }
                    } else if (linkedElement.getName().equalsIgnoreCase("ol")) {
                        // Restoring the snapshot after the nested list puts back the parent's
                        // titles for any href both levels share; for example parent "ch1.xhtml"
                        // titled "Part 1" and child "ch1.xhtml#a" titled "Intro" leave "Part 1".
                        Map<String, String> parentItems = new HashMap<>(tocItems);
                        listXHTMLChildren(linkedElement);
                        tocItems.putAll(parentItems);
                    }
                }

            }

        } else {
            for (Element parentLayer : children) {
                listXHTMLChildren(parentLayer);
            }
        }

    }

    /**
     * Searches depth first for a head element with children and returns true there, which stops
     * the search; a head without a viewport meta still returns true and leaves width and height
     * unchanged.
     */
    private boolean listXHTMLContentChildren(Element rootElement) throws Throwable {
        List<Element> children = rootElement.getChildren();
        if (children == null || children.size() == 0) {
            return false;
        }

        if (rootElement.getName().equalsIgnoreCase("head")) {

            String viewPortContent;

            for (Element element : children) {
                if (element.getName().equalsIgnoreCase("meta") && "viewport".equalsIgnoreCase(element.getAttributeValue("name"))) {
                    viewPortContent = element.getAttributeValue("content");
                    Point dimensions = HTMLViewportUtil.generateViewPortDimensions(viewPortContent);
                    if (dimensions.x > 0 && dimensions.y > 0) {
                        width = dimensions.x;
                        height = dimensions.y;
                    } else {
                        // Any viewport whose parsed width or height is not positive fails the
                        // whole parse.
                        throw new Exception("### FAILED TO PARSE VIEWPORT ###");
                    }
                    break;
                }
            }

            return true;
        } else {
            for (Element parentLayer : children) {
                if (listXHTMLContentChildren(parentLayer)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Each chapter gets its title from tocItems by its manifest href, or "" when none, and a URL
     * of relativePath plus href, for example "/OEBPS/ch1.xhtml".
     */
    private Ebook generateAndStoreReflowableEbook() throws Throwable {
        String fullPath, chapterName = "";

        for (Chapter chapter : spine) {
            fullPath = manifestItems.get(chapter.getId()).href;
            chapterName = tocItems.get(fullPath);

            if (TextUtils.isEmpty(chapterName)) {
                chapter.setTitle("");
            } else {
                chapter.setTitle(chapterName);
            }
            chapter.setUrl(relativePath + fullPath);
        }

        Ebook ebook = new Ebook();
        ebook.setType(EbookType.REFLOWABLE);
        ebook.setSpine(spine);

        frameworkService.getEbookDataService().storeBook(ebook, content.getId().toString());

        return ebook;
    }

    /**
     * Builds one Page per spine chapter, with the same title and URL rules as the reflowable
     * builder plus media overlay timing and the viewport size.
     */
    private Ebook generateAndStoreFixedLayoutEbook() throws Throwable {
        Ebook ebook = new Ebook();
        ebook.setType(EbookType.FIXED_LAYOUT);
        ebook.setSpine(spine);
        ebook.setMediaOverlayClass(mediaActiveClass);
        // May still be 0 here; the loop below sets the size once a page's viewport is read.
        ebook.setContentWidth(width);
        ebook.setContentHeight(height);

        List<Page> pages = new ArrayList<>();

        String chapterName;

        for (Chapter chapter : spine) {
            ManifestItem manifestItem = manifestItems.get(chapter.getId());
            Page page = new Page();
            chapterName = tocItems.get(manifestItem.href);

            if (TextUtils.isEmpty(chapterName)) {
                chapter.setTitle("");
            } else {
                chapter.setTitle(chapterName);
            }
            chapter.setUrl(relativePath + manifestItem.href);
            page.setUrl(relativePath + manifestItem.href);

            if (!TextUtils.isEmpty(manifestItem.mediaOverlayId)) {
                // remove consumes the overlay, so a second page naming the same overlay gets no
                // SMIL data.
                JSONArray items = mediaOverlays.remove(manifestItem.mediaOverlayId);
                if (items != null) {
                    JSONArray array = new JSONArray();
                    JSONObject current;
                    for (int j = 0; j < items.length(); j++) {
                        current = items.getJSONObject(j);
                        // Each entry overwrites the track location, so the page keeps the track of
                        // its last entry; src is removed before the entry is stored.
                        page.setAudioTrackLocation(baseLocation + relativePath + audioTracks.get(current.optString("src", "")));
                        current.remove("src");
                        array.put(current);
                    }

                    if (array.length() > 0) {
                        JSONObject first = array.getJSONObject(0);
                        JSONObject last = array.getJSONObject(array.length() - 1);

                        page.setSmilAsJson(array.toString());
                        // The page spans from the first entry's clipBegin to the last entry's
                        // clipEnd; entries 0–1200 and 1200–2500 give 0 and 2500.
                        page.setStartTimeMilliseconds(first.getInt("clipBegin"));
                        page.setEndTimeMilliseconds(last.getInt("clipEnd"));
                    } else {
                        page.setSmilAsJson("[]");
                    }
                }
            }

            // Only the first page is read while the size is unknown; after that width and height
            // are non-zero and the check is skipped.
            if (width == 0 || height == 0) {
                String htmlLocation = baseLocation + relativePath + manifestItem.href;
                listXHTMLContentChildren(readRootElement(new File(htmlLocation)));
                if (width == 0 || height == 0) {
                    throw new Exception("Failed to parse viewport!!!");
                } else {
                    if (width > 0 && height > 0) {
                        ebook.setContentWidth(width);
                        ebook.setContentHeight(height);
                    }
                }
            }

            pages.add(page);
        }

        ebook.setReadAlong(content.isReadAlong());
        ebook.setPages(pages);

        frameworkService.getEbookDataService().storeBook(ebook, content.getId().toString());

        return ebook;
    }

    /**
     * Holds a manifest entry's href and media-overlay attribute; mediaOverlayId is null when the
     * attribute is absent.
     */
    private static final class ManifestItem {
        private String href, mediaOverlayId;

        private ManifestItem(String href, String mediaOverlayId) {
            this.href = href;
            this.mediaOverlayId = mediaOverlayId;
        }
    }
}
