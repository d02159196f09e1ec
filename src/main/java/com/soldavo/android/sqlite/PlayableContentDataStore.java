package com.soldavo.android.sqlite;

import com.soldavo.android.bean.PlayableContent;

import java.util.ArrayList;
import java.util.List;

/**
 * The playable contents of borrowed titles, one stored row per title and content.
 */
public interface PlayableContentDataStore {

    /**
     * Null when the content is not stored.
     */
    PlayableContent get(long contentId);

    List<PlayableContent> getAll();

    /**
     * Replaces every stored row with the given contents.
     */
    void setAll(List<PlayableContent> playableContents);

    ArrayList<PlayableContent> getAllByCircId(long circId);

    void update(PlayableContent playableContent);

    void deleteByContentId(long contentId);

    void deleteByTitleId(long titleId);
}
