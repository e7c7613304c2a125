/*
 * Extends Bill with a list of photo files. getBillType always reports EntityPhoto, and the
 * uploaded state comes from the list alone.
 */
package com.norbeto.ttk.model.entityphotos;

import com.norbeto.ttk.model.Bill;
import com.norbeto.ttk.model.user.User;

import java.io.File;
import java.util.List;

/**
 * Photos of a parcel. The photos are dropped once they are uploaded, so a record without photos
 * is an uploaded one.
 */
@SuppressWarnings("serial")
public class EntityPhoto extends Bill {
    private List<File> photos;

    public EntityPhoto() {
    }

    public EntityPhoto(User user) {
        this.user = user;
    }

    @Override
    public BillType getBillType() {
        return BillType.EntityPhoto;
    }

    @Override
    public boolean isUploaded() {
        // Only a null list counts as uploaded; an empty list still reads as not uploaded.
        return photos == null;
    }

    public List<File> getPhotos() {
        return photos;
    }

    public void setPhotos(List<File> photos) {
        this.photos = photos;
    }
}
