/*
 * Lets the user place, name and delete tag points on a photo, then hands the tags back as a JSON
 * string. onCreate binds the views, loads the image URI and tag JSON from the saved bundle or the
 * launching intent, and draws both. A tap on the tag layer shows the add buttons and drops a
 * placeholder tag of type unkonwen at the last click. Choosing brand or people opens a search
 * screen, and onActivityResult swaps the placeholder for a typed tag at the same spot. The
 * visibility of addTagPointLayout and the edit mode of tagLayout are always switched together.
 */
package com.zalrano.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.activity.view.CustomImageView;
import com.zalrano.tagpoint.TagItem;
import com.zalrano.tagpoint.TagLayout;
import com.zalrano.tagpoint.TagView;
import com.zalrano.util.ImageManager;
import com.zalrano.util.camera.FileUtil;
import com.zalrano.util.dialogs.ZalranoDialog;
import com.zalrano.view.ZalraNoActivity;
import com.zalrano.view.search.brand.SearchBrandActivity;
import com.zalrano.view.search.brand.SearchBrandPeopleActivity;

import java.io.File;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class EditTagPointActivity extends ZalraNoActivity {
    /**
     * Each key is used for the launching intent's extras, the saved-state bundle and, for
     * TAGSTRING_KEY, the result intent.
     */
    public static final String IMAGEURI_KEY = "IMAGEURI";
    public static final String TAGSTRING_KEY = "TAGSTRING";

    /**
     * Request codes that select the branch taken in onActivityResult.
     */
    public static final int REQUEST_BRAND = 200;
    public static final int REQUEST_PEOPLE = 201;

    private final Logger logger = Logger.getLogger(EditTagPointActivity.class);

    private final int TAGPOINT_MARGIN = 50;

    private CustomImageView imageView;
    private TagLayout tagLayout;
    private Button addTagPointBtn;
    private Button addTagPeopleBtn;
    private LinearLayout addTagPointLayout;
    private String imageUri;
    /**
     * Tag JSON loaded by initData and parsed by setTagsOnImageView; null or empty means no tags
     * are drawn.
     */
    private String mTagString = null;
    private Animation mScaleInAnimation;
    private Animation mScaleOutAnimation;
    /**
     * Static, so all instances share it; initHandler creates it lazily and releaseHandler clears
     * it.
     */
    private static Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.debug("onCreate()");
        super.onCreate(savedInstanceState);

        // 1. init activity
        setContentView(R.layout.editor_tagpoint);
        setActionBar();
        imageView = (CustomImageView)this.findViewById(R.id.edittagpoint_photo_imageview);
        imageView.setType(4);
        tagLayout = (TagLayout)this.findViewById(R.id.edittagpoint_tagpoint_layer);
        addTagPointLayout = (LinearLayout)this.findViewById(R.id.tagpoint_add_layout);
        addTagPointBtn = (Button)this.findViewById(R.id.btn_add_tagpoint);
        addTagPeopleBtn = (Button)this.findViewById(R.id.btn_add_tagpeople);
        // Tags start in edit mode; showAddTagBtn turns edit mode off only while the add buttons
        // are visible.
        tagLayout.setEditMode(true);

        // 2. create animation
        createBtnAnimation();

        // 3. init control event
        setClicklistener();

        // 4. init intent data from saveInstanceState/intent
        initData(savedInstanceState);

        // 5. set data for controller
        setPhotoOnImageView();
        setTagsOnImageView();

        disableXSlideGestureDetector();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In both branches a cancelled result changes nothing, so the add buttons and the
        // placeholder stay on screen.
        if (requestCode == REQUEST_BRAND) {
            if (resultCode == RESULT_OK) {
                // This hides the buttons without animation and leaves the placeholder in place,
                // because its position is copied below before it is removed.
                hideAddTagBtn();

                TagView typeViewUnknowen = tagLayout.getTagViewTypeUnkonwen();
                if (typeViewUnknowen != null) {
                    TagItem item = typeViewUnknowen.getItem();
                    // The new item takes the layout's current width and height together with the
                    // placeholder's absolute position, so it lands where the user tapped.
                    TagItem itemNew = new TagItem(tagLayout.getWidth(), tagLayout.getHeight(), item.getAbsoluteX(),
                            item.getAbsoluteY());
                    itemNew.setCoordPos(item.getCoordPos());
                    itemNew.setType(TagItem.TagType.normal);
                    // With no result data the tag keeps whatever name TagItem gives it by default.
                    if (data != null) {
                         itemNew.setName(data.getStringExtra("name"));
                    }

                    tagLayout.addTagItem(itemNew, true);
                    // The placeholder is removed only after the real tag is added, because its
                    // item was the source of the position.
                    tagLayout.delViewTypeUnknowen();
                }
            }
        } else if (requestCode == REQUEST_PEOPLE) {
            if (resultCode == RESULT_OK) {
                hideAddTagBtn();

                TagView typeViewUnknowen = tagLayout.getTagViewTypeUnkonwen();
                if (typeViewUnknowen != null) {
                    TagItem item = typeViewUnknowen.getItem();
                    TagItem itemNew = new TagItem(tagLayout.getWidth(), tagLayout.getHeight(), item.getAbsoluteX(),
                            item.getAbsoluteY());
                    itemNew.setCoordPos(item.getCoordPos());
                    itemNew.setType(TagItem.TagType.people);
                    if (data != null) {
                        itemNew.setName(data.getStringExtra("name"));
                        // A people tag also carries the selected "id" extra, which a brand tag
                        // does not.
                        itemNew.setId(data.getStringExtra("id"));
                    }

                    tagLayout.addTagItem(itemNew, true);
                    tagLayout.delViewTypeUnknowen();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        logger.debug("onSaveInstanceState()");
        super.onSaveInstanceState(outState);
        outState.putString(IMAGEURI_KEY, imageUri);
        // The string is rebuilt from the current layout, so unsaved edits survive recreation;
        // initData reads it back.
        mTagString = getTagPointsString();
        outState.putString(TAGSTRING_KEY, mTagString);
    }

    @Override
    protected void onResume() {
        logger.debug("onResume()");
        super.onResume();
    }

    @Override
    protected void onStop() {
        logger.debug("onStop()");
        super.onStop();
    }

    @Override
    protected void onPause() {
        logger.debug("onPause()");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        logger.debug("onDestroy()");
        super.onDestroy();
    }

    @Override
    public void initHandler() {
        // Created once and then reused while the static field is non-null.
        if(mHandler==null){
            mHandler = new Handler();
        }
    }

    @Override
    public Handler getHandler(){
        return mHandler;
    }

    @Override
    public void releaseHandler() {
        if (mHandler != null) {
            // A null token removes every pending callback and message before the reference is
            // dropped.
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
    }

    /**
     * Returns "" when reconvert throws or yields null; setTagsOnImageView treats "" as no tags.
     */
    private String getTagPointsString() {
        JSONObject json = null;
        try {
            json = tagLayout.reconvert();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json != null ? json.toString() : "";
    }

    private void setActionBar() {
        super.setTopBar();
        setTitle(R.string.TKN_text_TagPoint_editor_add_header);

        // Back finishes without setResult, so the caller gets RESULT_CANCELED and the edits are
        // discarded.
        setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {
            @Override
            public void performAction(View view) {
                finish();
            }
        });

        // The finish action is the only path that returns RESULT_OK with the tag JSON.
        addTextAction(new ActionBar.AbstractAction(R.string.TKN_text_TagPoint_editor_add_finish) {
            @Override
            public void performAction(View view) {
                Intent data = new Intent();
                data.putExtra(TAGSTRING_KEY, getTagPointsString());
                setResult(RESULT_OK, data);
                finish();
            }
        }, false);
    }

    private void setPhotoOnImageView() {
        if (imageUri != null) {
            // The bitmap is set only if the resolved file exists; otherwise the image view is left
            // unchanged.
            String filepath = FileUtil.getPathFromUri(getBaseContext(), Uri.parse(imageUri));
            File f = new File(filepath);
            if (f.exists()) {
                imageView.setImageBitmap(ImageManager.getInstance().getDrawablePathBitmap(filepath));
            }
        }
    }

    private void setClicklistener() {
        tagLayout.setOnClickListener(onClickListener);
        addTagPointBtn.setOnClickListener(onClickListener);
        addTagPeopleBtn.setOnClickListener(onClickListener);
        addTagPointLayout.setOnClickListener(onClickListener);
    }

    /**
     * One listener for every clickable view, dispatched by id; a click with a null view is
     * ignored.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                switch (v.getId()) {
                    case R.id.edittagpoint_tagpoint_layer:
                        logger.debug("click on tag layout");
                        showAddTagBtn();
                        break;
                    case R.id.tagpoint_add_layout:
                        logger.debug("click on add btn layout");
                        showAddTagBtn();
                        break;
                    case R.id.btn_add_tagpoint:
                        Intent intent = new Intent(EditTagPointActivity.this, SearchBrandActivity.class);
                        startActivityForResult(intent, REQUEST_BRAND);
                        break;
                    case R.id.btn_add_tagpeople:
                        Intent intent1 = new Intent(EditTagPointActivity.this, SearchBrandPeopleActivity.class);
                        startActivityForResult(intent1, REQUEST_PEOPLE);
                        break;
                    default:
                        // Any other view, such as a tag, first closes open add buttons, which also
                        // removes the placeholder; only when they are hidden does it offer
                        // deletion.
                        if (addTagPointLayout.getVisibility() == View.VISIBLE) {
                            showAddTagBtn();
                        } else {
                            hitTagView(v);
                        }
                        break;
                }
            }
        }
    };

    void setTagsOnImageView() {
        // Malformed JSON is printed and ignored, leaving the layout without tags.
        if (!TextUtils.isEmpty(mTagString)) {
            try {
                JSONObject json = new JSONObject(mTagString);
                tagLayout.convert(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    void initData(Bundle savedInstanceState) {
        // A fresh start reads the intent, while recreation reads the bundle from
        // onSaveInstanceState, which holds the edited tags and not the original ones.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            imageUri = intent.getStringExtra(IMAGEURI_KEY);
            mTagString = intent.getStringExtra(TAGSTRING_KEY);
        } else {
            imageUri = savedInstanceState.getString(IMAGEURI_KEY);
            mTagString = savedInstanceState.getString(TAGSTRING_KEY);
        }
    }

    private void createBtnAnimation() {
        mScaleInAnimation = AnimationUtils.loadAnimation(EditTagPointActivity.this, R.anim.scale_alpha_in);
        mScaleOutAnimation = AnimationUtils.loadAnimation(EditTagPointActivity.this, R.anim.scale_alpha_out);
    }

    private void addNewTagPointUnknowen() {
        // The placeholder marks the last click in the layout's own size and coordinates; its
        // single-space name keeps the name from being empty.
        TagItem item = new TagItem(tagLayout.getWidth(), tagLayout.getHeight(), tagLayout.getLastClickX(),
                tagLayout.getLastClickY());
        item.setCoordPos(tagLayout.getLastClickCoordPos());
        item.setType(TagItem.TagType.unkonwen);
        item.setName(" ");

        tagLayout.addTagItem(item, true);
    }

    private void delTagPoiontUnknowen() {
        tagLayout.delViewTypeUnknowen();
    }

    /**
     * Returns true and shows a one-button notice when the layout is at its maximum, so the caller
     * must not add a placeholder; the confirm handler does nothing.
     */
    private boolean showUptoMaxTagsTip() {
        boolean bUp = false;
        if (tagLayout.isUptoMaxTags()) {
            bUp = true;
            String tittleString = getResources().getString(R.string.TKN_text_TagPoint_editor_max_tag_tittle);

            ZalranoDialog.newInstance(this).getDialogStyleConfig()
                    .updateViewWithConfirm(null, tittleString, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
        }
        return bUp;
    }

    /**
     * Used after a search returns; unlike showAddTagBtn it plays no animation and leaves the
     * placeholder for onActivityResult.
     */
    private void hideAddTagBtn() {
        addTagPointLayout.setVisibility(View.GONE);
        tagLayout.setEditMode(true);
    }

    /**
     * Toggles the buttons. When they are hidden and the maximum is not reached, it shows them with
     * scale-in, turns edit mode off and adds a placeholder. When they are visible, it hides them
     * with scale-out, turns edit mode back on and deletes the placeholder.
     */
    private void showAddTagBtn() {
        if (addTagPointLayout.getVisibility() != View.VISIBLE) {
            if (!showUptoMaxTagsTip()) {
                addTagPointLayout.setVisibility(View.VISIBLE);
                addTagPointLayout.startAnimation(mScaleInAnimation);
                tagLayout.setEditMode(false);
                addNewTagPointUnknowen();
            }
        } else {
            addTagPointLayout.setVisibility(View.GONE);
            addTagPointLayout.startAnimation(mScaleOutAnimation);
            tagLayout.setEditMode(true);
            delTagPoiontUnknowen();
        }
    }

    /**
     * Acts only when the view maps to a TagView; confirming the dialog calls delDraggedView, and
     * cancelling does nothing.
     */
    private void hitTagView(View v) {
        TagView tagView = tagLayout.getTagView(v);
        if (tagView != null) {
            String tittleString = getResources().getString(R.string.TKN_text_TagPoint_editor_del_tag_tittle);
            getResources().getString(R.string.TKN_text_TagPoint_editor_del_tag_desc);

            ZalranoDialog.newInstance(this).getDialogStyleConfig()
                    .updateViewWithConfirmCancel(null, tittleString, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tagLayout.delDraggedView();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
        }
    }

}
