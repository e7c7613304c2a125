/*
 * Uploads the first chosen image path as a photo of the current user, through a Server created on
 * each call.
 */
package com.norbeto.ttk.model.crop;

import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.user.UserMgr;
import com.norbeto.ttk.network.Server;

import java.io.File;
import java.util.List;

public class AvatarUploadMgr {
    private static final String TAG = "AvatarUploadMgr";
    private Server server;
    private UserMgr userMgr;

    public AvatarUploadMgr(UserMgr userMgr) {
        this.userMgr = userMgr;
    }

    public void uploadAvatar(List<String> avatars) throws TTKException {
        server = new Server(TAG);
        // Only the first path is sent; an empty list makes get(0) throw IndexOutOfBoundsException.
        File file = new File(avatars.get(0));
        server.uploadPhoto(userMgr.getUser(), "照片1", file, "员工照片");
    }
}
