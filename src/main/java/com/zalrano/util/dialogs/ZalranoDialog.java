/*
 * Builds one custom dialog in one of three layouts: a message with up to two buttons, a list of
 * selectable items, or a waiting message. All three are inflated from a shared parent layout whose
 * sections are shown or hidden per style. Callers fetch a holder through a lazy getter, fill it
 * through its updateView methods (which return the outer dialog for chaining), and then show the
 * dialog. On creation the dialog attaches the root view of the first holder that exists, checking
 * config, then select, then waiting, and widens its window. Two static helpers build an extra
 * description view holding a checkbox and relabel the third item of a select dialog.
 */
package com.zalrano.util.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.data.SharedDatabase;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.util.MyDialogInterface;
import com.zalrano.view.ViewHolderBaseClass;

/**
 * Dialog whose content comes from exactly one holder: onCreate uses only the first non-null
 * holder, so filling more than one leaves the others unattached.
 */
public class ZalranoDialog extends Dialog {
    public static final int STYLE_CONFIG = 0x01;
    public static final int STYLE_SELECT = 0x02;
    
    /**
     * Each holder stays null until its getter is called, and whether it is null is what onCreate
     * reads to pick the content.
     */
    private ZalranoDialogStyleConfigViewHolder mViewHolderStyleConfig;
    private ZalranoDialogStyleSelectViewHolder mViewHolderStyleSelect;
    private ZalranoDialogStyleWaitingHolder mViewHolderStyleWaiting;

    public ZalranoDialog(Context context) {
        // Every instance uses the custom list dialog theme from resources, whatever context is
        // passed.
        super(context, R.style.Theme_CustomListDialog);
    }
    
    public static ZalranoDialog newInstance(Context context) {
        return new ZalranoDialog(context);
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mViewHolderStyleConfig != null) {
            // Each attach uses full width and wrapped height; the window width is then narrowed in
            // initDialog.
            addContentView(mViewHolderStyleConfig.getRootView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (mViewHolderStyleSelect != null) {
            addContentView(mViewHolderStyleSelect.getRootView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (mViewHolderStyleWaiting != null) {
            addContentView(mViewHolderStyleWaiting.getRootView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            return;
        }
        // Sizing runs only after content has been attached, and not at all for an empty dialog.
        initDialog();
    }
    
    /**
     * Width comes from the default display's pixel width, while height is left as the theme sets
     * it.
     */
    private void initDialog() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // dialog takes 92% of the screen width
        lp.width = (int) (dm.widthPixels * 0.92F);
        // For a 1080-pixel-wide display, 1080 × 0.92 = 993.6, which the int cast truncates to 993
        // pixels.
        window.setAttributes(lp);
        // Touching outside cancels only the config and select styles. A waiting dialog stays up
        // until it is dismissed in code, matching the false value its holder's initView sets.
        this.setCanceledOnTouchOutside(mViewHolderStyleConfig != null || mViewHolderStyleSelect != null);
    }
    
    /**
     * Each getter creates its holder once with the dialog's context and then returns that same
     * instance. Calling a second getter creates a second holder, but onCreate shows only the first
     * in its fixed order.
     */
    public ZalranoDialogStyleConfigViewHolder getDialogStyleConfig() {
        if (mViewHolderStyleConfig == null) {
            mViewHolderStyleConfig = new ZalranoDialogStyleConfigViewHolder(this.getContext());
        }
        return mViewHolderStyleConfig;
    }
    
    public ZalranoDialogStyleSelectViewHolder getDialogStyleSelectView() {
        if (mViewHolderStyleSelect == null) {
            mViewHolderStyleSelect = new ZalranoDialogStyleSelectViewHolder(this.getContext());
        }
        return mViewHolderStyleSelect;
    }
    
    public ZalranoDialogStyleWaitingHolder getDialogStyleWaiting() {
        if (mViewHolderStyleWaiting == null) {
            mViewHolderStyleWaiting = new ZalranoDialogStyleWaitingHolder(this.getContext());
        }
        return mViewHolderStyleWaiting;
    }
   
    
    /**
     * Shared base for the three styles: it inflates the common parent layout and keeps the icon,
     * the title and the three style sections, which the subclasses show or hide in their initView.
     */
    public class ZalranoDialogParentViewHolder extends ViewHolderBaseClass {
        protected ImageView mIcon;
        protected View mTitleLayout;
        protected TextView mTitle;
        
        protected View mStyleConfigView;
        protected View mStyleSelectView;
        protected View mStyleWaitingView;
        
        public ZalranoDialogParentViewHolder(Context context) {
            super(context, R.layout.seven_zalrano_dialog_parent_layout);
        }
    
        /**
         * Looks up views from the root; each subclass override calls this first so these fields
         * are set before it toggles sections.
         */
        @Override
        public void initView(DataProviderBaseClass dataProvider,
                DataHolderKeyParamsBaseClass pageData, Object... params) {
            mIcon = (ImageView) this.getRootView().findViewById(R.id.zalrano_dialog_icon_image);
            mTitleLayout = this.getRootView().findViewById(R.id.zalrano_dialog_title_layout);
            mTitle = (TextView) this.getRootView().findViewById(R.id.zalrano_dialog_title_text);
            
            mStyleConfigView = this.getRootView().findViewById(R.id.zalrano_dialog_style_config_total_layout);
            mStyleSelectView = this.getRootView().findViewById(R.id.zalrano_dialog_style_select_total_layout);
            mStyleWaitingView = this.getRootView().findViewById(R.id.zalrano_dialog_style_waiting_total_layout);
        }

        /**
         * A non-positive icon id falls back to the common user drawable, and a null or empty title
         * falls back to titleDefault. Returns the outer dialog so calls can chain straight into
         * show().
         */
        protected ZalranoDialog updateView(int iconResId, String title, String titleDefault) {
            int iconResource = iconResId;
            if (iconResource <= 0) {
                iconResource = R.drawable.seven_dialog_icon_common_user;
            }
            mIcon.setImageResource(iconResource);
            
            String titleText = title;
            if (TextUtils.isEmpty(titleText)) {
                titleText = titleDefault;
            }
            mTitle.setText(titleText);
            return ZalranoDialog.this; 
        }
        
        /**
         * A non-positive title id falls back to the titleDefault id, and the resolved string is
         * passed as both title and default, so the string overload's fallback never changes it.
         * For example, title -1 with value_dialog_title_defualt shows that resource's text.
         */
        protected ZalranoDialog updateView(int iconResId, int title, int titleDefatult) {
            int titleResource = title;
            if (titleResource <= 0) {
                titleResource = titleDefatult;
            }
            String titleText = this.getContext().getResources().getString(titleResource);
            return this.updateView(iconResId, titleText, titleText);
        }
        
        public ZalranoDialog hideTitleLayout(boolean isHide) {
            // GONE removes the title row from layout instead of leaving blank space where it was.
            mTitleLayout.setVisibility(isHide ? View.GONE : View.VISIBLE);
            return ZalranoDialog.this;
        }
        
        public ZalranoDialog getDialog() {
            return ZalranoDialog.this;
        }
    }
    
    /**
     * Message style: a description text, an optional external description view and up to two
     * buttons, each of which dismisses the dialog after running the caller's listener.
     */
    public class ZalranoDialogStyleConfigViewHolder extends ZalranoDialogParentViewHolder {
        private TextView mDescriptionText;
        private Button mLeftBtn;
        private Button mRightBtn;
        private LinearLayout mDescriptionExternalLayout;

        public ZalranoDialogStyleConfigViewHolder(Context context) {
            super(context);
        }
        
        @Override
        public void initView(DataProviderBaseClass dataProvider,
                DataHolderKeyParamsBaseClass pageData, Object... params) {
            // Parent lookups must run first, because the section fields toggled below are filled
            // by them.
            super.initView(dataProvider, pageData, params);
            mStyleSelectView.setVisibility(View.GONE);
            mStyleConfigView.setVisibility(View.VISIBLE);
            
            mDescriptionText = (TextView) this.getRootView().findViewById(R.id.zalrano_dialog_des_text);
            mLeftBtn = (Button) this.getRootView().findViewById(R.id.zalrano_dialog_style_config_left_btn);
            mRightBtn = (Button)this.getRootView().findViewById(R.id.zalrano_dialog_style_config_right_btn);
            mDescriptionExternalLayout = (LinearLayout)this.getRootView().findViewById(R.id.zalrano_dialog_style_config_external_des_layout);
        }

        /**
         * Empty or null button text hides that button. Otherwise its click runs the given
         * listener, if any, and then dismisses, so a null listener still gives a button that just
         * closes the dialog.
         */
        private ZalranoDialog updateButtons(String descriptionText, 
                String leftBtnText, final View.OnClickListener leftBtnListener, 
                String rightBtnText, final View.OnClickListener rightBtnListener) {
            mDescriptionText.setText(descriptionText);
            if (TextUtils.isEmpty(leftBtnText)) {
                mLeftBtn.setVisibility(View.GONE);
            } else {
                mLeftBtn.setText(leftBtnText);
                mLeftBtn.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if (leftBtnListener != null) {
                            leftBtnListener.onClick(v);
                        }
                        // Dismiss runs after the listener, so the listener still sees the dialog
                        // showing.
                        ZalranoDialog.this.dismiss();
                    }
                });
            }
            if (TextUtils.isEmpty(rightBtnText)) {
                mRightBtn.setVisibility(View.GONE);
            } else {
                mRightBtn.setVisibility(View.VISIBLE);
                mRightBtn.setText(rightBtnText);
                mRightBtn.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if (rightBtnListener != null) {
                            rightBtnListener.onClick(v);
                        }
                        ZalranoDialog.this.dismiss();
                    }
                });
            }
            
            return ZalranoDialog.this;
        }
        
        /**
         * Resolves ids to strings before delegating. A non-positive description id uses
         * value_dialog_des_empty, and a non-positive button id leaves that text null, which hides
         * the button in the string version. For example, a right id of -1 gives null and the right
         * button is gone.
         */
        private ZalranoDialog updateButtons(int descriptionText, 
                int leftBtnText, final View.OnClickListener leftBtnListener, 
                int rightBtnText, final View.OnClickListener rightBtnListener) {
            int descriptionTextRes = descriptionText;
            if (descriptionTextRes <= 0) {
                descriptionTextRes = R.string.value_dialog_des_empty;
            }
            String leftBtnString = null;
            String rightBtnString = null;
            if (leftBtnText > 0) {
                leftBtnString = this.getContext().getResources().getString(leftBtnText);
            }
            if (rightBtnText > 0) {
                rightBtnString = this.getContext().getResources().getString(rightBtnText);
            }
            String descriptionString = this.getContext().getResources().getString(descriptionTextRes);
            return this.updateButtons(descriptionString, 
                    leftBtnString, leftBtnListener, 
                    rightBtnString, rightBtnListener);
        }
        
        //按钮文本为空时，对应的按钮会被隐藏
        public ZalranoDialog updateView(int iconRes, String title, String descriptionText, 
                String leftBtnText, final View.OnClickListener leftBtnListener, 
                String rightBtnText, final View.OnClickListener rightBtnListener) {
            // When title is null or empty, the value_dialog_des_default string is shown as the
            // title instead.
            super.updateView(iconRes, title, this.getContext().getString(R.string.value_dialog_des_default));
            return this.updateButtons(descriptionText, leftBtnText, leftBtnListener, rightBtnText, rightBtnListener);
        }
        
        /**
         * Null hides the external area; otherwise the area is cleared before adding, so it holds
         * only the latest view. Android throws if the view already has a parent, so pass a freshly
         * inflated one, such as the view from getThirdSnsConfigExternalDes.
         */
        public ZalranoDialog updateView(View externalDesView) {
            if (externalDesView == null) {
                mDescriptionExternalLayout.setVisibility(View.GONE);
            } else {
                mDescriptionExternalLayout.setVisibility(View.VISIBLE);
                mDescriptionExternalLayout.removeAllViews();
                mDescriptionExternalLayout.addView(externalDesView);
            }
            return ZalranoDialog.this;
        }
        
        /**
         * Same as the string version but with resource ids; non-positive ids pick the defaults
         * described in updateButtons and in the parent updateView.
         */
        public ZalranoDialog updateView(int iconRes, int title, int descriptionText, 
                int leftBtnText, final View.OnClickListener leftBtnListener, 
                int rightBtnText, final View.OnClickListener rightBtnListener) {
            super.updateView(iconRes, title, R.string.value_dialog_des_default);
            return this.updateButtons(descriptionText, leftBtnText, leftBtnListener, rightBtnText, rightBtnListener);
        }
        
        /**
         * Passing -1 as the icon makes the parent show the common user drawable.
         */
        public ZalranoDialog updateViewRecommend(int title, int descriptionText, 
                int leftBtnText, final View.OnClickListener leftBtnListener, 
                int rightBtnText, final View.OnClickListener rightBtnListener) {
            return this.updateView(-1, title, descriptionText, 
                    leftBtnText, leftBtnListener, 
                    rightBtnText, rightBtnListener);
        }

        public ZalranoDialog updateViewRecommend(String title, String descriptionText,
                String leftBtnText, final View.OnClickListener leftBtnListener, 
                String rightBtnText, final View.OnClickListener rightBtnListener) {
            return this.updateView(-1, title, descriptionText, 
                    leftBtnText, leftBtnListener, 
                    rightBtnText, rightBtnListener);
        }
        
        /**
         * Confirm is the left button and cancel the right one; both dismiss the dialog after their
         * listener runs.
         */
        public ZalranoDialog updateViewWithConfirmCancel(int title, int descriptionText, 
                final View.OnClickListener confirmListener, final View.OnClickListener cancelListener) {
            return this.updateView(-1, title, descriptionText, 
                    R.string.value_dialog_btn_confirm, confirmListener, 
                    R.string.value_dialog_btn_cancel, cancelListener);
        }
        
        public ZalranoDialog updateViewWithConfirmCancel(String title, String descriptionText,
                final View.OnClickListener confirmListener, final View.OnClickListener cancelListener) {
            return this.updateView(-1, title, descriptionText, 
                    this.getContext().getResources().getString(R.string.value_dialog_btn_confirm), confirmListener, 
                    this.getContext().getResources().getString(R.string.value_dialog_btn_cancel), cancelListener);
        }
        
        /**
         * Passing -1 as the right text id makes its string null, which hides the right button and
         * leaves only the left one.
         */
        public ZalranoDialog updateViewWithSingleBtn(int title, int descriptionText,
                int btnText, View.OnClickListener btnListener) {
            return this.updateView(-1, title, descriptionText, 
                    btnText, btnListener, 
                    -1, null);
        }
        
        /**
         * A null right text hides the right button, leaving a single left button.
         */
        public ZalranoDialog updateViewWithSingleBtn(String title, String descriptionText,
                String btnText, View.OnClickListener btnListener) {
            return this.updateView(-1, title, descriptionText, 
                    btnText, btnListener, 
                    null, null);
        }
        
        /**
         * Shows one confirm button on the left, with no second button.
         */
        public ZalranoDialog updateViewWithConfirm(String title, String descriptionText,
                View.OnClickListener btnListener) {
            return this.updateView(-1, title, descriptionText, 
                    this.getContext().getResources().getString(R.string.value_dialog_btn_confirm), btnListener, 
                    null, null);
        }
        
        public ZalranoDialog updateViewWithConfirm(int title, int descriptionText,
                View.OnClickListener btnListener) {
            return this.updateView(-1, title, descriptionText, 
                    R.string.value_dialog_btn_confirm, btnListener, 
                    -1, null);
        }
    }
    
    /**
     * List style: one button per item in a container, each reporting its index through
     * MyDialogInterface.onClick(0, index); cancelling the dialog reports onClick(2, -1).
     */
    public class ZalranoDialogStyleSelectViewHolder extends ZalranoDialogParentViewHolder {
        private LinearLayout mContainerLayout;
        
        public ZalranoDialogStyleSelectViewHolder(Context context) {
            super(context);
        }
        
        @Override
        public void initView(DataProviderBaseClass dataProvider,
                DataHolderKeyParamsBaseClass pageData, Object... params) {
            super.initView(dataProvider, pageData, params);
            mStyleConfigView.setVisibility(android.view.View.GONE);
            mStyleSelectView.setVisibility(android.view.View.VISIBLE);
            
            mContainerLayout = (LinearLayout)this.getRootView().findViewById(R.id.zalrano_dialog_style_select_container_layout);
        }
        
        /**
         * These overloads pass -1 for a missing icon or title id and null for a missing title
         * string, so the parent updateView's defaults apply.
         */
        public ZalranoDialog updateView(String title, int[] itemsRes, final MyDialogInterface dialogInterface) {
            return this.updateView(-1, title, itemsRes, dialogInterface);
        }
        
        public ZalranoDialog updateView(int[] itemsRes, final MyDialogInterface dialogInterface) {
            return this.updateView(-1, -1, itemsRes, dialogInterface);
        }
        
        public ZalranoDialog updateView(String[] items, final MyDialogInterface dialogInterface) {
            return this.updateView(-1, null, items, dialogInterface);
        }
        
        public ZalranoDialog updateView(int title, int[] itemsRes, final MyDialogInterface dialogInterface) {
            return this.updateView(-1, title, itemsRes, dialogInterface);
        }
        
        public ZalranoDialog updateView(String title, String[] items, final MyDialogInterface dialogInterface) {
            return this.updateView(-1, title, items, dialogInterface);
        }
        
        /**
         * A null item array still sets the icon and title, but leaves the container and the cancel
         * listener untouched.
         */
        public ZalranoDialog updateView(int iconRes, int title, int[] itemsRes, final MyDialogInterface dialogInterface) {
            super.updateView(iconRes, title, R.string.value_dialog_title_defualt);
            if (itemsRes == null) {
                return ZalranoDialog.this;
            }
            
            return this.updateViewWithItemsRes(itemsRes, dialogInterface);
        }
        
        /**
         * Clears the container first, so calling this again replaces the items rather than
         * appending to them. A non-positive item id shows the confirm string. The cancel listener
         * is replaced on every call, so only the latest dialogInterface hears cancels.
         */
        private ZalranoDialog updateViewWithItemsRes(int[] itemsRes, final MyDialogInterface dialogInterface) {
            mContainerLayout.removeAllViews();
            int lenght = itemsRes.length;
            String textString;
            for (int i = 0; i < lenght; i++) {
                if (itemsRes[i] <= 0) {
                    itemsRes[i] = R.string.value_dialog_btn_confirm;
                }
                textString = this.getContext().getResources().getString(itemsRes[i]);
                // The last flag hides the divider under the final row; with three items, only
                // index 2 loses it.
                mContainerLayout.addView(this.getItemView(textString, i, i == lenght - 1, dialogInterface));
            }
            
            ZalranoDialog.this.setOnCancelListener(new OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (dialogInterface != null) {
                        // Code 2 with position -1 marks a cancel, distinct from the code 0 sent by
                        // item clicks.
                        dialogInterface.onClick(2, -1);
                    }
                    ZalranoDialog.this.dismiss();
                }
            });
            
            return ZalranoDialog.this;
        }
        
        /**
         * Exposes the item container, whose children are the inflated rows in item order;
         * updateDialogForCameraButton reads the third one.
         */
        public LinearLayout getContainer() {
            return mContainerLayout;
        }
        
        public ZalranoDialog updateView(int iconRes, String title, int[] itemsRes, final MyDialogInterface dialogInterface) {
            super.updateView(iconRes, title, this.getContext().getResources().getString(R.string.value_dialog_title_defualt));
            if (itemsRes == null) {
                return ZalranoDialog.this;
            }
            
            return this.updateViewWithItemsRes(itemsRes, dialogInterface);
        }
        
        /**
         * Same as the id path but with ready-made strings; the list and the cancel listener are
         * rebuilt the same way.
         */
        public ZalranoDialog updateView(int iconRes, String title, String[] items, final MyDialogInterface dialogInterface) {
            super.updateView(iconRes, title, this.getContext().getResources().getString(R.string.value_dialog_title_defualt));
            if (items == null) {
                return ZalranoDialog.this;
            }
            
            mContainerLayout.removeAllViews();
            int lenght = items.length;
            for (int i = 0; i < lenght; i++) {
                mContainerLayout.addView(this.getItemView(items[i], i, i == lenght - 1, dialogInterface));
            }
            
            ZalranoDialog.this.setOnCancelListener(new OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (dialogInterface != null) {
                        dialogInterface.onClick(2, -1);
                    }
                    ZalranoDialog.this.dismiss();
                }
            });
            
            return ZalranoDialog.this;
        }
        
        //[]内部为系统红字
        private static final String RED_TEXT_PREFEX_START = "[";
        private static final String RED_TEXT_PREFEX_END = "]";
        
        /**
         * Inflates one row with no parent. Text wrapped in the two bracket markers gets the red
         * color selector and loses the markers, while other text gets the normal selector. The
         * index is kept in the button tag and read back on click, then sent as onClick(0, index)
         * before the dialog is dismissed.
         */
        private View getItemView(String textValue, int positionValue, boolean isLastOne, final MyDialogInterface dialogInterface) {
            View view = LayoutInflater.from(this.getContext()).inflate(R.layout.seven_dialog_style_select_item, null);
            Button btn = (Button)view.findViewById(R.id.seven_dialog_select_item_btn);
            if (isLastOne) {
                view.findViewById(R.id.seven_dialog_select_item_divider).setVisibility(View.GONE);
            }            
            if (textValue.startsWith(RED_TEXT_PREFEX_START) && textValue.endsWith(RED_TEXT_PREFEX_END)) {
                btn.setTextColor(this.getRootView().getContext().getResources().getColorStateList(R.drawable.seven_dialog_style_select_btn_red_color_selector));
                // Strips one marker from each end: for "[Delete]", of length 8, substring(1, 7)
                // gives Delete.
                textValue = textValue.substring(RED_TEXT_PREFEX_START.length(), textValue.length() - RED_TEXT_PREFEX_END.length());
            } else {
                btn.setTextColor(this.getRootView().getContext().getResources().getColorStateList(R.drawable.seven_dialog_style_select_btn_color_selector));
            }
            btn.setText(textValue);
            btn.setTag(positionValue);
            btn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // setTag received a boxed int from getItemView, so the cast back to Integer
                    // gets the row's index.
                    int position = (Integer)v.getTag();
                    if (dialogInterface != null) {
                        dialogInterface.onClick(0, position);
                    }
                    ZalranoDialog.this.dismiss();
                }
            });
            
            return view;
        }
        
    }
    
    /**
     * Waiting style: hides the icon, the title row and the other sections, and shows only a
     * description line.
     */
    public class ZalranoDialogStyleWaitingHolder extends ZalranoDialogParentViewHolder {
        private TextView mDesText;

        public ZalranoDialogStyleWaitingHolder(Context context) {
            super(context);
        }
        
        @Override
        public void initView(DataProviderBaseClass dataProvider,
                DataHolderKeyParamsBaseClass pageData, Object... params) {
            super.initView(dataProvider, pageData, params);
            mIcon.setVisibility(View.GONE);
            this.mTitleLayout.setVisibility(View.GONE);
            mStyleConfigView.setVisibility(android.view.View.GONE);
            mStyleSelectView.setVisibility(android.view.View.GONE);
            mStyleWaitingView.setVisibility(android.view.View.VISIBLE);
            
            mDesText = (TextView)this.getRootView().findViewById(R.id.zalrano_dialog_style_waiting_des_text);
            
            // initDialog later sets the same false value when only this holder exists, so an
            // outside touch never cancels the waiting dialog.
            ZalranoDialog.this.setCanceledOnTouchOutside(false);
        }
        
        /**
         * Null or empty text falls back to TKN_value_waiting_dialog_des.
         */
        public ZalranoDialog updateView(String des) {
            String desText = des;
            if (TextUtils.isEmpty(desText)) {
                desText = this.getContext().getResources().getString(R.string.TKN_value_waiting_dialog_des);
            }
            mDesText.setText(desText);
            return ZalranoDialog.this;
        }
        
        /**
         * A non-positive id uses the same default string before going through the string version.
         */
        public ZalranoDialog updateView(int des) {
            int desRes = des;
            if (desRes <= 0) {
                desRes = R.string.TKN_value_waiting_dialog_des;
            }
            return this.updateView(this.getContext().getResources().getString(desRes));
        }
    }
    
    /**
     * Returns null when context is null. The checkbox is stored as the root's tag, so a caller can
     * call getTag on the view it passed to updateView(View) and read whether the box is checked.
     */
    public static View getThirdSnsConfigExternalDes(Context context) {
        View view = null;
        if (context != null) {
            view = LayoutInflater.from(context).inflate(R.layout.seven_config_dialog_third_sns_des_layout, null);
            CheckBox checkBox = (CheckBox)view.findViewById(R.id.seven_config_dialog_third_sns_des_checkbox);
            view.setTag(checkBox);
        }
        return view;
    }
    
    /**
     * Works on a dialog already filled as a select list and relabels its third row (child index
     * 2). With fewer than three rows, or no container, the lookup fails and the exception is
     * caught and printed, leaving the dialog as it was. A null dialog or context returns the
     * dialog unchanged.
     */
    public static ZalranoDialog updateDialogForCameraButton(Context context, ZalranoDialog dialog) {
        if (dialog == null || context == null) {
            return dialog;
        }
        try {
            ZalranoDialog.ZalranoDialogStyleSelectViewHolder dialogHolder = dialog.getDialogStyleSelectView();
            Button btn = (Button) (dialogHolder.getContainer().getChildAt(2)).findViewById(R.id.seven_dialog_select_item_btn);
            
            // When the new-video flag is set, the label's last character is drawn as the icon
            // span, aligned to the bottom of the text.
            if (SharedDatabase.getInstance().isNewVideoTag()) {
                ImageSpan image = new ImageSpan(context, R.drawable.seven_main_right_add_friend_new_icon, ImageSpan.ALIGN_BOTTOM);
                SpannableString stringValue = new SpannableString(context.getString(R.string.TKN_text_share_system_camera_video_new));
                // The span covers only the final character; for a label of length 10 it runs from
                // 9 to 10.
                stringValue.setSpan(image, stringValue.length() -1, stringValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                
                btn.setText(stringValue);
            } else {
                // Without the flag the plain label is set, which also replaces any label that
                // carried the icon span.
                btn.setText(R.string.TKN_text_share_system_camera_video);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return dialog;
    }
}
