/*
 * A singleton cache of SMS templates on top of CacheHelper. Its file name carries the signed-in
 * user's id, so each account has its own file. Edits keep the newest template at the front and
 * rewrite the file. getSortedList and resetSectionIndex shape a list for a sectioned display, and
 * resetData re-points the cache after the account changes.
 */
package milavan.helper;

import milavan.cpsdk.CNSDK;
import milavan.module.SmsTemplate;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 短信模板的缓存
 */
public class SmsTemplateCacheHelper extends CacheHelper<SmsTemplate> {

    private static SmsTemplateCacheHelper instance;

    public SmsTemplateCacheHelper(Class<SmsTemplate> typeParameterClass) {
        super(typeParameterClass);
    }

    public static SmsTemplateCacheHelper instance() {
        if (instance == null) {
            instance = new SmsTemplateCacheHelper(SmsTemplate.class);
        }
        return instance;
    }

    @Override
    String getCacheFileName() {
        // The user id is read on every call, but the loaded list only follows a new account after
        // resetData.
        return "sms_template_cache"
                + CNSDK.instance().accountService().userInfo().getUserId();
    }

    @Override
    public void update(SmsTemplate t) {
        // Null is ignored. An entry with the same private id is removed before the new one goes to
        // the front.
        if (t != null) {
            int index = -1;
            for (int i = 0; i < mDataList.size(); i++) {
                if (t.getTemplatePrivateId().equals(mDataList.get(i).getTemplatePrivateId())) {
                    index = i;
                }
            }
            if (index >= 0) {
                mDataList.remove(index);
            }
            mDataList.add(0, t);
            writeCache(mDataList);
        }
    }

    @Override
    public void add(SmsTemplate t) {
        mDataList.add(0, t);
        writeCache(mDataList);
    }

    /**
     * Matches by private id: the templates on screen are read afresh from the file, so they are
     * other objects than the ones in mDataList.
     */
    @Override
    public void delete(SmsTemplate t) {
        // If no template has that id, getData returns null and the remove changes nothing, yet the
        // file is still rewritten.
        mDataList.remove(getData(t.getTemplatePrivateId()));
        writeCache(mDataList);
    }

    @Override
    public SmsTemplate getData(String templatePrivateId) {
        int index = -1;
        for (int i = 0; i < mDataList.size(); i++) {
            if (templatePrivateId.equals(mDataList.get(i).getTemplatePrivateId())) {
                index = i;
            }
        }
        if (index >= 0) {
            return mDataList.get(index);
        }
        return null;
    }

    /**
     * 制定顺序
     */
    public List<SmsTemplate> getSortedList() {
        List<SmsTemplate> tempList = getDataListFromCache();
        // by type, then newest first
        Collections.sort(tempList, new Comparator<SmsTemplate>() {
            @Override
            public int compare(SmsTemplate lhs, SmsTemplate rhs) {
                // Sorts by type ascending. Within one type a larger createTime comes first, e.g.
                // times 100 and 200 order as 200, 100.
                int i = lhs.getType().compareTo(rhs.getType());
                if (i == 0) {
                    if (rhs.getCreateTime() > lhs.getCreateTime()) {
                        return 1;
                    }
                    return rhs.getCreateTime() < lhs.getCreateTime() ? -1 : 0;
                } else {
                    return i;
                }
            }
        });

        return tempList;
    }


    public List<SmsTemplate> resetSectionIndex(List<SmsTemplate> templateList) {
        // Marks the first item and each item whose template id differs from the one before; ids A,
        // A, B give header, not, header. Only neighbours are compared, so equal ids must already
        // sit together.
        for (int i = 0; i < templateList.size(); i++) {
            if (i != 0 && templateList.get(i).getTemplateId().
                    equals(templateList.get(i - 1).getTemplateId())) {
                templateList.get(i).setIsSectionHeader(false);
            } else {
                templateList.get(i).setIsSectionHeader(true);
            }
        }
        return templateList;
    }

    public void resetData() {
        cache = CNSDK.instance().getApplicationContext().
                getFileStreamPath(getCacheFileName());
        mDataList = getDataListFromCache();
    }
}
