/*
 * Shared compile-time constants: string keys for Intent extras, broadcast action names, page
 * sizes, a request code, and int codes for video screen modes and player states. The int codes
 * from 0 through 11 are each used once across the state and screen-mode groups, so a value read
 * back matches a single name.
 */
package com.obbetia.skypai;

public class Constants {

    public static final String EXTRA_TITLE = "title";
    
    public static final String EXTRA_MEDIA = "media";
    
    public static final String EXTRA_MEDIA_ID = "mediaid";
    
    public static final String EXTRA_CATETORY = "category";
    
    public static final String EXTRA_FILTER = "filter";
    
    public static final String EXTRA_URL = "url";

    public static final String EXTRA_DESCRIPTION = "description";
    
    public static final String EXTRA_NEW_SEARCH = "newsearch";
    
    public static final String EXTRA_SIZE = "size";
    
    public static final String EXTRA_COUNT = "count";
    
    public static final String EXTRA_CURRENT_PAGE = "cur_page";
    
    public static final String EXTRA_QUERY = "query";
    
    public static final String EXTRA_CONDITION = "condition";
    
    public static final String EXTRA_CATETORY_ID = "catetory_id";
    
    public static final String EXTRA_CATETORYS = "categorys";

    /**
     * Action strings are full dotted names, unlike the short extra keys; ACTION_TITLE uses a
     * different prefix from the other two actions.
     */
    public static final String ACTION_TITLE = "com.obbetia.constants.action.title";

    public static final String ACTION_PLAY_STATE  = "com.obbetia.action.videoplayer";
    
    public static final String EXTRA_RELATION_MEDIAS = "relationmedias";
    
    public static final String EXTRA_MEDIA_LIST = "media_list";
    
    public static final String ACTION_POP_INFO = "com.obbetia.action.pop.info";
    
    public static final String EXTRA_TITLES = "titles";
    
    public static final String CODY_TAG = "SkyPai";

    /**
     * Search paging keeps its own size of 20, twice this default of 10.
     */
    public final static int PAGE_SIZE = 10;
    
    public static final int SEARCH_PAGE_SIZE = 20;
    
    public final static int REQUEST_MEDIA_DETAIL = 0X30;

    public final static int VIDE0_SRCEEN_MODE_SIXTEEN = 10;
    
    public final static int VIDEO_SRCEEN_MODE_FULLSRCEEN = 9;
    
    public final static int VIDEO_SRCEEN_MODE_ORIGINAL = 11;
    
    /**
     * PROGRESS_CHANGE, CHANGE and PAUSE take 0 to 2. The VIDEO_ states then continue from 3 to 8
     * in the order they are declared, so none of them reuses a screen-mode code.
     */
    public static final int PROGRESS_CHANGE = 0;
    
    public static final int CHANGE = 1;
    
    public static final int PAUSE = 2;

    public static final int VIDEO_FOR_PREPARE = 3;
    
    public static final int VIDEO_PREPARING = 4;
    
    public static final int VIDEO_PREPARED = 5;

    public static final int VIDEO_PLAYING = 6;


    public static final int VIDEO_PAUSE = 7;

    public static final int VIDEO_STOP = 8;

}
