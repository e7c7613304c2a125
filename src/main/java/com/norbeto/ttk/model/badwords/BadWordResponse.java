/*
 * Turns the bad-word download, split on "#" by the DataResponse base, into BadWord records.
 */
package com.norbeto.ttk.model.badwords;

import com.norbeto.ttk.data.download.DataResponse;

public class BadWordResponse extends DataResponse<BadWord> {
    public BadWordResponse() {
        super("#");
    }

    @Override
    protected BadWord convert(String[] splits) {
        // Lines with any field count other than three give null instead of throwing.
        if (splits.length != 3)
            return null;
        BadWord badWord = new BadWord(splits[0], splits[1], splits[2]);
        return badWord;
    }

}
