/*
 * Section header row for the grouped image list. refreshHeader reads the group for sectionNo from
 * ImageManager and shows its label with the image count, the open state and, when the section is
 * open outside select mode 1, the select-all button. Clicks on the header, its open image and its
 * select-all view each get their own listener. dispatchHeaderAction passes ACTION_SELECT_ALL for
 * the select-all view and ACTION_OPEN for any other view to the callback registered through
 * setHeaderActionCallbackRef.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.listeners.ListFooterClickListener;
import app.image.listeners.ListHeaderClickListener;
import app.image.listeners.ListItemClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import jp.co.fenrovex.ic.mft.R;

public final class ImageHeaderView extends FrameLayout {

    public TextView sectionText;
    public ImageView openImgView;
    public ImageView selectAllView;

    /**
     * -1 means no section is bound, and refreshHeader then does nothing.
     */
    public int sectionNo = -1;

    /**
     * Weak, so the header does not keep the callback's owner reachable. If the callback is
     * collected, clicks do nothing.
     */
    public WeakReference<HeaderActionCallback> callbackRef;

    public enum HeaderAction {
        ACTION_OPEN,
        ACTION_SELECT_ALL,
    }

    public interface HeaderActionCallback {
        void onHeaderAction(HeaderAction action, int section, View view);
    }

    public ImageHeaderView(Context context) {
        super(context, null, 0);
        LayoutInflater.from(context).inflate(R.layout.image_header_view, this);
        sectionText = (TextView)findViewById(R.id.image_section_text);
        openImgView = (ImageView)findViewById(R.id.image_section_open_img);
        selectAllView = (ImageView)findViewById(R.id.image_section_select_btn);

        setClickable(true);
        setOnClickListener(new ListItemClickListener(this));

        openImgView.setClickable(true);
        openImgView.setOnClickListener(new ListHeaderClickListener(this));

        selectAllView.setClickable(true);
        selectAllView.setOnClickListener(new ListFooterClickListener(this));
    }

    public void refreshHeader() {
        if(sectionNo == -1) {
            return;
        }
        String label = null;
        int imageCount = 0;
        ImageManager manager = ImageManager.instance;
        ArrayList<ImageManager.ImageGroup> groups = manager.groups;
        if( groups != null) {
            // Reads the group under the list's lock. An out-of-range sectionNo is caught and
            // leaves the label null and the count 0, so the header text is set empty.
            synchronized (groups) {
                try {
                    ImageManager.ImageGroup group = manager.groups.get(sectionNo);
                    label = group.label;
                    imageCount = group.images.size();
                } catch (IndexOutOfBoundsException e) { };
            }
        }
        // The count is appended only when the label exists and the group is not empty: label "A"
        // with 12 images becomes "A (12)". Locale.US keeps the digits ASCII.
        if( label != null && imageCount > 0) {
            label = String.format(Locale.US, "%s (%d)", label, imageCount);
        }
        final boolean isOpened = ImageManager.instance.isSectionSelected(sectionNo);
        // Select-all is shown only for an open section while selectMode is not 1.
        boolean selectAllVisible
                = (isOpened  && ImageManager.instance.selectMode != 1)
                ;
        setText(label);
        setOpenImg(isOpened);
        setSelectAllVisible(selectAllVisible);
    }

    /**
     * Does nothing when no callback is set or the callback has been collected. The callback
     * receives the header itself, not the clicked view.
     */
    public static void dispatchHeaderAction(ImageHeaderView headerView, View v) {
        HeaderActionCallback cb
                = headerView.callbackRef == null
                ? null : headerView.callbackRef.get();
        if( cb != null) {
            HeaderAction action = HeaderAction.ACTION_OPEN;
            if ( v.equals(headerView.selectAllView))
                action = HeaderAction.ACTION_SELECT_ALL;
            cb.onHeaderAction(action, headerView.sectionNo, headerView);
        }
    }

    public void setSectionNo(int sectionNo) {
        this.sectionNo = sectionNo;
    }

    public int getSectionNo() {
        return sectionNo;
    }

    /**
     * Passing null clears the callback.
     */
    public void setHeaderActionCallbackRef(HeaderActionCallback callback) {
        if( callback != null) {
            callbackRef = new WeakReference<>(callback);
        } else {
            callbackRef = null;
        }
    }

    public void setText(CharSequence label) {
        if(sectionText != null) {
            sectionText.setText(label);
        }
    }

    public CharSequence getText() {
        if(sectionText != null) {
            return sectionText.getText();
        }
        return null;
    }

    public void setSelectAllVisible(boolean visible) {
        if(selectAllView != null) {
            if( visible) {
                selectAllView.setVisibility(View.VISIBLE);
            } else {
                selectAllView.setVisibility(View.GONE);
            }
        }
    }

    public void setOpenImg(boolean open) {
        if(openImgView != null) {
            openImgView.setSelected(open);
        }
    }
}
