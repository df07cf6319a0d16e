/*
 * Base for home pages that may show an operation title bar. It supplies empty selection hooks for
 * subclasses to override and starts loading as soon as the page is attached to a parent. It also
 * offers a shared dialog for renaming an album.
 */
package com.prisario.photoeditor.gallery.module.home;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prisario.photoeditor.gallery.base.BaseActivity;
import com.prisario.photoeditor.gallery.dialog.EditTextDialog;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.util.OperationUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtils;

import photo.selfie.beauty.candy.camera.R;

public abstract class BaseCustomPagerItem extends HomePage implements View.OnClickListener {
   protected View mOperationTitleView;

   public BaseCustomPagerItem(BaseActivity baseGalleryActivity) {
      super(baseGalleryActivity);
   }

   public View getOperationTitleView() {
      return this.mOperationTitleView;
   }

   public void stopSelectModel() {
   }

   public boolean isInEdit() {
      return false;
   }

   @Override
   public void attachToParent(ViewGroup parent) {
      super.attachToParent(parent);
      // Read through the overridable getter, so a subclass's title view is stored before load
      // starts.
      this.mOperationTitleView = this.getOperationTitleView();
      this.load();
   }

   @Override
   public void onClick(View v) {
   }

   public void showEditDialog(final GroupEntity album) {
      Dialog dialog = new EditTextDialog(this.mActivity, new EditTextDialog.EditCompleteListener() {
            @Override
            public void onEditComplete(Dialog completeDialog, String newName) {
               // A blank or whitespace-only name shows a toast and keeps the dialog open. Any
               // other name closes it, but select mode ends only if renameAlbum returns true.
               if(TextUtils.isEmpty(newName.trim())) {
                  ToastUtils.show(BaseCustomPagerItem.this.mActivity, R.string.new_album_name);
               } else {
                  if(OperationUtils.renameAlbum(album, newName)) {
                     BaseCustomPagerItem.this.stopSelectModel();
                  }

                  completeDialog.dismiss();
               }
            }

            @Override
            public void onEditorReady(EditText editText) {
               // Prefills the current name, selected on focus, and opens the keyboard.
               editText.setText(album.getName());
               editText.setSelectAllOnFocus(true);
               editText.setHighlightColor(BaseCustomPagerItem.this.mActivity.getResources().getColor(R.color.app_click_color));
               KeyboardUtils.showSoftInput(editText, BaseCustomPagerItem.this.mActivity);
            }
         });

      // If show throws, the exception is printed and no dialog appears.
      try {
         dialog.show();
      } catch (Exception e2) {
         e2.printStackTrace();
      }

   }
}
