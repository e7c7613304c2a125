/*
 * Screen for recording photos of an item against a bill code. Up to three camera shots are kept as
 * in-memory bitmaps and shown in three preview slots. Once the code and at least one photo pass
 * validation, onAdd runs AddEntityPhotosTask: it writes each bitmap as a JPEG in the app's files
 * directory, attaches the files to an EntityPhoto and saves it through EntityPhotoMgr. On success
 * the previews are recycled and hidden, and the record goes to the top of the list.
 */
package com.norbeto.ttk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.Bill;
import com.norbeto.ttk.model.BillMgr;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.entityphotos.EntityPhoto;
import com.norbeto.ttk.model.entityphotos.EntityPhotoMgr;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.utils.BitmapUtil;
import com.norbeto.ttk.model.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EntityPhotosActivity extends BaseActivity {
    
    private TTKApp app;
    private EntityPhotoMgr entityPhotoMgr;
        
    private EditText editTextBillCode;
    private List<ImageView> photoImageViews = new ArrayList<ImageView>();
    private List<Bitmap> photos = new ArrayList<Bitmap>();
    
    private ListView listViewEntityPhoto;
    private BillListAdapter<EntityPhoto> billListAdapter;
    
    private User user;
    
    private List<EntityPhoto> entityPhotos = new ArrayList<EntityPhoto>();
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entity_photos_activity);
        app = (TTKApp) getApplication();
        
        editTextBillCode = (EditText) findViewById(R.id.editTextBillCode);
        listViewEntityPhoto = (ListView) findViewById(R.id.listViewBills);
                        
        // The order of these views decides which slot each new photo fills: the first photo goes
        // to index 0.
        photoImageViews.add((ImageView) findViewById(R.id.imageViewExceptPhoto0));
        photoImageViews.add((ImageView) findViewById(R.id.imageViewExceptPhoto1));
        photoImageViews.add((ImageView) findViewById(R.id.imageViewExceptPhoto2));
        
        setScanEditText(editTextBillCode);
                
        entityPhotoMgr = TTKApp.getModel().getEntityPhotoMgr();
        user = TTKApp.getModel().getUserMgr().getUser();
        
        billListAdapter = new BillListAdapter<EntityPhoto>(this, entityPhotos) {
            
            @Override
            protected void onDelete(int position, EntityPhoto bill) {
                delete(bill);
            }
            
        };
        listViewEntityPhoto.setAdapter(billListAdapter);
    }
    
    @Override
    protected ListView getBillListView() {
        return listViewEntityPhoto;
    }

    @Override
    protected BillMgr getBillMgr() {
        return entityPhotoMgr;
    }

    @Override
    protected List<? extends Bill> getBills() {
        return entityPhotos;
    }
    
    public void onCamera(View view) {
        // The cap of three matches the three preview slots; a fourth photo would have no view to
        // go in.
        if (photos.size() >= 3) {
            Toast.makeText(EntityPhotosActivity.this, "最多三张照片", Toast.LENGTH_LONG).show();;
        } else {
        	// Stores a time-based picture name on the application before the camera starts.
        	app.setPicName(Utility.getTime());
            startTakingPhoto();
        }
    }
    
    protected void onPhotoTook(boolean success, Bitmap photo) {
        // A null photo is ignored here, so a failed shot never reaches updataPhoto's null branch,
        // which would clear every preview.
        if (photo != null) {
        	updataPhoto(photo);
        }    	
    }

    /**
     * Adds the photo to the next free preview; a null photo recycles and hides all photos.
     */
    private void updataPhoto(Bitmap photo) {
    	  if (photo != null) {
              photos.add(photo);
              
              // The index is the size after adding minus one: the second photo goes to slot 1.
              ImageView imageView = photoImageViews.get(photos.size() - 1);
              imageView.setImageBitmap(photo);
              imageView.setVisibility(View.VISIBLE);
          } else {
              // Recycled bitmaps can no longer be drawn, so the views are hidden and the list
              // replaced in the same step.
              for (Bitmap p : photos) {
                  p.recycle();
              }
              photos = new ArrayList<Bitmap>();
              for (ImageView iv : photoImageViews) {
                  iv.setVisibility(View.GONE);
              }
          }
    }
    
    public void onAdd(View view) {
        // && short-circuits, so the missing-photo toast only appears once the bill code is valid.
        if (validInput(editTextBillCode)
                    && validPhotos()) {
            hiddenSoftKeyboard();
            
            EntityPhoto entityPhoto = new EntityPhoto(user);
            entityPhoto.setBillCode(editTextBillCode.getText().toString());
            entityPhoto.setDate(System.currentTimeMillis());
            
            new AddEntityPhotosTask(this).execute(entityPhoto);
        }		
    }
    
    protected boolean validPhotos() {
    	if(photos.isEmpty()){
    		Toast.makeText(EntityPhotosActivity.this, "至少需要一张照片", Toast.LENGTH_LONG).show();
    		return false;
    	}
        return true;
    }
    
    
    
    private void delete(EntityPhoto entityPhoto) {
        if (entityPhotoMgr.delete(entityPhoto)) {
        	entityPhotos.remove(entityPhoto);
            billListAdapter.notifyDataSetChanged();
            speak("删除成功");
        } else {
            Toast.makeText(this, "记录已上传，无法删除", Toast.LENGTH_LONG).show();;
        }
    }
    
    private class AddEntityPhotosTask extends AsyncTaskWithProgressDialog<EntityPhoto> {
        private EntityPhoto entityPhoto;
        
        public AddEntityPhotosTask(Context context) {
            super(context);
        }

        @Override
        protected TTKException doInBackground(EntityPhoto... entityPhotos) {
            entityPhoto = entityPhotos[0];
            try {
            	List<File> ephotos = new ArrayList<File>();
            	// The photos list is read on the background thread, so it must not change until
            	// the task finishes.
            	for(int i = 0; i < photos.size(); i++){
            		Bitmap photo = photos.get(i);
                    File root = getFilesDir();
                    String date = Utility.getTime();
                    // The name joins the bill code, the timestamp minus its last character, and
                    // the photo index. For code "A1" and time "abc9", photo 1 is named "A1-abc1".
                    String photoName = entityPhoto.getBillCode() + "-" + date.substring(0, date.length() - 1) + i;
                    File ephoto = new File(root, photoName + ".jpg");
                    // Any old file with the same name is deleted first, so the save starts from an
                    // empty file.
                    ephoto.delete();
                    Utility.saveBitmap(photo, Bitmap.CompressFormat.JPEG, ephoto);
                    ephotos.add(ephoto);
            	}
                
                entityPhoto.setPhotos(ephotos);
                
                entityPhotoMgr.add(entityPhoto);
                return null;
            } catch (TTKException e) {
                return e;
            }
        }

        @Override
        protected void onSuccess() {
        	// Passing null recycles and hides every preview and empties the photo list for the
        	// next record.
        	updataPhoto(null);
        	// Deletes the file at BitmapUtil.pathUrl; the JPEG files attached to the EntityPhoto
        	// are kept.
        	Utility.deleteFile(BitmapUtil.pathUrl);
            editTextBillCode.setText("");
            entityPhotos.add(0, entityPhoto);
            billListAdapter.notifyDataSetChanged();
        }
    }
}
