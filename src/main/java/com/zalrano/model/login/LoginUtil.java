/*
 * Static helpers that check login and registration input before it is sent. Each validator tests
 * for empty input first and then for format. It shows one short Toast naming the first problem
 * found and returns false, so a caller gets at most one message per call. cutAccount trims spaces
 * from an account string, and the showToast overloads are shared by all the validators.
 */
package com.zalrano.model.login;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalrano.activity.R;
import com.zalrano.util.AndroidUtil;

/**
 * some common funcs
 * 
 */
public class LoginUtil {

    /**
     * Trims only the space character ' ', not tabs or other whitespace, and returns "" for null.
     * Example: for "  ab ", begin stops at 2 and end stops at 3 then becomes 4, giving "ab". For "
     * ", begin is 3 and end is 0, so substring throws and the catch leaves "".
     */
    static public String cutAccount(String account) {
        if(account != null){
            int begin,end;
            for(begin =0 ; begin < account.length(); begin++){
                if(account.charAt(begin) != ' '){
                    break;
                }
            }
            for(end =account.length()-1;end >=0;end--){
                if(account.charAt(end) != ' '){
                    break;
                }
            }
            end += 1;

            String string = "";
            try{
                string = account.substring(begin, end);
            }
            catch(IndexOutOfBoundsException exp){

            }
            return string;
        }

        return "";
    }
    /**
     * A space anywhere in the account is rejected, and no trimming happens here, so callers must
     * apply cutAccount first if edge spaces should be tolerated.
     */
    static public boolean validAccount(String account, Context c) {
        boolean ret = true;
        if (account == null || account.length() == 0) {
            showToast(R.string.TKN_text_no_account, c);
            ret = false;
        } else if (account.indexOf(" ") > -1) {
            showToast(R.string.TKN_text_invalid_account, c);
            ret = false;
        }
        return ret;
    }

    static public boolean validPwd(String pwd, Context c) {
        boolean ret = true;
        if (pwd == null || pwd.length() == 0) {
            showToast(R.string.TKN_text_no_password, c);
            ret = false;
        } else if (pwd.length() < 6 || pwd.length() > 16) {
            showToast(R.string.TKN_text_invalid_password, c);
            ret = false;
        } else {
            // Only ASCII digits and letters are allowed. The first other character, such as '_' or
            // a non-ASCII letter, shows one toast and stops the scan.
            for (int i = 0; i < pwd.length(); ++i) {
                char ch = pwd.charAt(i);
                if (!((ch >= '0' && ch <= '9') ||
                        (ch >= 'a' && ch <= 'z') ||
                        (ch >= 'A' && ch <= 'Z'))) {
                    showToast(R.string.TKN_text_invalid_password, c);
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }

    static public boolean validName(String name, Context c) {
        boolean ret = true;
        // TextUtils.isEmpty covers both null and "".
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.TKN_text_no_name, c);
            ret = false;
        } else if (!AndroidUtil.isValidName(name)) {
            showToast(R.string.TKN_text_invalid_name, c);
            ret = false;
        }
        return ret;
    }

    static public boolean validEmail(String email, Context c) {
        boolean ret = true;
        if (email == null || email.length() == 0) {
            showToast(R.string.TKN_text_no_email, c);
            ret = false;
        } else if (email.endsWith(".con") || email.endsWith(".co") || email.endsWith(".cm") || !AndroidUtil.isValidEmail(email)) {
            showToast(R.string.TKN_text_invalid_email, c);
            ret = false;
        }
        return ret;
    }

    static public boolean validPhone(String phone, Context c) {
        boolean ret = true;
        if (phone == null || phone.length() == 0) {
            showToast(R.string.TKN_text_no_phone, c);
            ret = false;
        } else if (phone.length() != 11 || !phone.startsWith("1")) {
            showToast(R.string.TKN_text_invalid_phone, c);
            ret = false;
        }
        return ret;
    }

    static public boolean validAuthcode(String code, Context c) {
        boolean ret = true;
        // Only presence is checked; any non-empty code passes.
        if (code == null || code.length() == 0) {
            showToast(R.string.TKN_text_no_authcode, c);
            ret = false;
        }
        return ret;
    }

    /**
     * The overloads take either a string resource id or literal text; showToastLong uses the
     * longer display time.
     */
    static public void showToast(int tokenId, Context c) {
        Toast.makeText(c, tokenId, Toast.LENGTH_SHORT).show();
    }
    static public void showToast(String string, Context c) {
        Toast.makeText(c, string, Toast.LENGTH_SHORT).show();
    }
    
    static public void showToastLong(int tokenId, Context c) {
        Toast.makeText(c, tokenId, Toast.LENGTH_LONG).show();
    }
}
