/*
 * Plain data of a home page card, nested by type: extraContent holds collected apps, folder lists
 * and recommendations, with each folder naming its own App list. The advertisement types nest
 * HomePageItemAdvertisement lists inside HomePageAdvertisement, ending at Advertisement.
 */
package com.uc108.mobile.api.hallhome.bean;

import java.util.List;

/**
 * 首页卡片内容
 */
public class HomePageCardItem {
    public ExtraContent extraContent;

    public static class ExtraContent {
        public List<App> collectApps;
        public List<CollectionRecommend> collectionFolderList;
        public int showMoreGames;
        public List<CollectionRecommend> collectionRecommend;
    }

    public static class App {
        public String appCode;
        public String id;
        public boolean isInstalled;
        public String packageName;
        public String iconUrl;
    }

    public static class CollectionRecommend {
        public String folderName;
        public List<App> folderApps;
    }

    public static class HomePageAdvertisement {
        public List<HomePageItemAdvertisement> advertList;
    }

    public static class HomePageItemAdvertisement {
        public List<Advertisement> advertList;
    }
}
