/*
 * Holds private string constants: the MPD XML element names AdaptationSet, Representation and
 * BaseURL, the mimeType attribute name, and the MIME types for MP4 audio, MP4 video and WebVTT
 * text.
 */
package com.soldavo.android.dash;

public final class DashManifestProcessorKt {

  private static final String MPD_XML_TAG_ADAPTATION_SET = "AdaptationSet";
  private static final String MPD_XML_TAG_REPRESENTATION = "Representation";
  private static final String MPD_XML_TAG_BASE_URL = "BaseURL";
  private static final String MPD_XML_ATTRIBUTE_MIME_TYPE = "mimeType";

  private static final String MIME_TYPE_MP4_AUDIO  = "audio/mp4";
  private static final String MIME_TYPE_MP4_VIDEO  = "video/mp4";
  /**
   * Same value as DASHConstants.VTT_MIME_TYPE.
   */
  private static final String MIME_TYPE_TEXT_VTT   = "text/vtt";

}
