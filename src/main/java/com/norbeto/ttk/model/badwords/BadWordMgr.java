/*
 * Keeps an in-memory list of bad words and rejects address text that contains any of them. The
 * list is loaded from the DAO at construction and replaced by syncBadWord. That method posts a
 * user request, parses the reply, then swaps the cached list and writes it back through the DAO.
 * checkBadWord reads that same cached list, so a sync changes what later checks reject.
 */
package com.norbeto.ttk.model.badwords;

import android.content.Context;
import android.util.Log;

import com.norbeto.ttk.R;
import com.norbeto.ttk.data.db.BadWordDao;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.network.Server;
import com.norbeto.ttk.network.UserRequest;

import java.util.List;

public class BadWordMgr {
    private static final String TAG = "BadWordMgr";
    private BadWordDao badWordDao;
    private List<BadWord> badWords;

    public BadWordMgr(BadWordDao badWordDao) {
        this.badWordDao = badWordDao;
        badWords = badWordDao.getBadWords();
    }

    public void syncBadWord(User user, Server server, Context context)
            throws TTKException {
        UserRequest userRequest = new UserRequest(user);
        BadWordResponse badWordResponse = server.executePost(userRequest,
                "GetBadWords", BadWordResponse.class);
        // Parsing must run before getContents; the cached list and the stored table are replaced
        // only after both the post and the parse return.
        badWordResponse.parseData(context);
        badWords = badWordResponse.getContents();
        badWordDao.update(badWords);
        Log.i(TAG, "BadWord synced");
    }

    public void checkBadWord(String addr) throws TTKException {
        // Null or empty text, or a null list from the DAO, skips the check entirely.
        if (addr != null && !addr.isEmpty() && badWords != null) {
            for (BadWord badWord : badWords) {
                // Substring match rather than whole-word: a word "ab" rejects "xaby", and the
                // first hit throws.
                if (addr.contains(badWord.getWord())) {
                    throw TTKException.formatTTKExcetion(
                            R.string.bill_badword_invalid, addr);
                }
            }
        }
    }
}
