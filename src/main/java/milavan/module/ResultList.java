/*
 * Holds paging state for a list response, that is, whether the list has ended and the id to start
 * the next page from, together with the page items in listData. Builder writes straight into the
 * ResultList it is given, and build returns that same object.
 */
package milavan.module;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 结果集
 */
public class ResultList<T> {
    @JSONField(name = "is_end")
    private boolean isEnd;
    @JSONField(name = "next_start_id")
    private long nextIndex;

    /**
     * Marked transient and given no JSONField name, unlike the two paging fields, so its content
     * comes only through setListData.
     */
    private transient T[] listData;

    public long getNextIndex() {
        return nextIndex;
    }

    public void setNextIndex(final long nextIndex) {
        this.nextIndex = nextIndex;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setIsEnd(final boolean isEnd) {
        this.isEnd = isEnd;
    }

    public T[] getListData() {
        return listData;
    }

    public void setListData(T[] listData) {
        this.listData = listData;
    }


    public static final class Builder<T> {
        ResultList<T> resultList;

        public Builder(ResultList<T> resultList) {
            this.resultList = resultList;
        }

        /**
         * The int is widened to long, and the change reaches the wrapped ResultList at once,
         * before build is called.
         */
        public Builder nextIndex(int nextIndex) {
            resultList.nextIndex = nextIndex;
            return this;
        }

        public Builder isEnd(boolean isEnd) {
            resultList.isEnd = isEnd;
            return this;
        }

        public ResultList build() {
            return resultList;
        }
    }
}
