/*
 * A singleton cache of added PostMan entries built on CacheHelper. It is stored in a file with a
 * fixed name and keyed by user id. Each change reorders the inherited list so the newest entry is
 * first, then rewrites the cache.
 */
package milavan.helper;

import milavan.module.PostMan;

/**
 * 缓存已经成功添加的人员列表
 */
public class PersonInfoCacheHelper extends CacheHelper<PostMan> {

    private static PersonInfoCacheHelper instance;

    public PersonInfoCacheHelper(Class<PostMan> typeParameterClass) {
        super(typeParameterClass);
    }

    public static PersonInfoCacheHelper instance() {
        if (instance == null) {
            instance = new PersonInfoCacheHelper(PostMan.class);
        }
        return instance;
    }

    @Override
    String getCacheFileName() {
        return "person_info_cache";
    }

    @Override
    public void update(PostMan postMan) {
        // Null is ignored. An entry with the same user id (the last one found) is removed before
        // the new one goes to the front.
        if (postMan != null) {
            int index = -1;
            for (int i = 0; i < mDataList.size(); i++) {
                if (postMan.getUserId().equals(mDataList.get(i).getUserId())) {
                    index = i;
                }
            }
            if (index >= 0) {
                mDataList.remove(index);
            }
            mDataList.add(0, postMan);
            writeCache(mDataList);
        }
    }

    @Override
    public void add(PostMan postMan) {
        mDataList.add(0, postMan);
        writeCache(mDataList);
    }

    @Override
    public void delete(PostMan postMan) {
        // Matches through PostMan.equals. When nothing matches, the list is unchanged but the file
        // is still rewritten.
        mDataList.remove(postMan);
        writeCache(mDataList);
    }

    @Override
    public PostMan getData(String userId) {
        int index = -1;
        // Returns the last match, so after duplicate adds the oldest copy wins.
        for (int i = 0; i < mDataList.size(); i++) {
            if (userId.equals(mDataList.get(i).getUserId())) {
                index = i;
            }
        }
        if (index >= 0) {
            return mDataList.get(index);
        }
        return null;
    }
}
