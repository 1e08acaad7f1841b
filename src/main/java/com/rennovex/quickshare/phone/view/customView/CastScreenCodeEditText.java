/*
 * Collects a six- or eight-character cast screen code into a row of display cells that are fed by
 * one hidden input field. Each keystroke in that field, or each addCode call, appends one entry to
 * the codes list, and each deletion removes the last entry. After every change, refreshCodeViews
 * or setCodes repaints the cells, moves the highlighted divider to the next empty slot and reports
 * to the InputListener. The mode flag caps the list length and decides whether the seventh and
 * eighth cells take part. The static needsReset flag in CastScreenCodeFragment is read and cleared
 * here, so code elsewhere can suppress one notification.
 */
package com.rennovex.quickshare.phone.view.customView;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennovex.quickshare.phone.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.CastScreenCodeFragment;

public class CastScreenCodeEditText extends RelativeLayout {

    public Context context;

    //是否为八位数的投屏码
    public boolean eightDigitMode = true;

    //输入的内容合集
    public List<String> codes = new ArrayList<>();

    /**
     * Display cells for positions one to eight; the seventh and eighth are looked up only while
     * eightDigitMode is true.
     */
    public TextView codeText1, codeText2, codeText3, codeText4, codeText5, codeText6, codeText7, codeText8;

    //分割条即输入边框
    public View divider1, divider2, divider3, divider4, divider5, divider6, divider7, divider8;

    //实际接收输入的EditText
    public EditText codeEditText;
    public InputMethodManager inputMethodManager;
    /**
     * Optional; when null, notifyListener returns at once and leaves the needsReset flag
     * untouched.
     */
    public InputListener inputListener;

    public CastScreenCodeEditText(Context context) {
        super(context);

        this.context = context;

        initView();
    }

    public CastScreenCodeEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.context = context;

        initView();
    }

    /***
     * 设置成8位验证码模式
     */
    public void setChecked(boolean exception) {
        // Only stores the flag; cells are not rebound or repainted until the next refresh,
        // addition, layout pass or setCodes. Entries already in the list are kept, so switching to
        // six digits with seven entries blocks further input and reports incomplete on the next
        // refresh.
        eightDigitMode = exception;
    }

    /**
     * 设置输入监听
     *
     * @param inputListener 回调
     */
    public void setOnInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public boolean isEightDigitMode() {
        return eightDigitMode;
    }

    /**
     * 初始化View
     */
    private void initView() {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Inflates the cell layout straight into this RelativeLayout, so the cells and the hidden
        // field become its children and findViewById on this view finds them later.
        View root = LayoutInflater.from(context).inflate(R.layout.custom_view_et_cast_screen_code, this);
        bindViews(root);
        setupListeners();


    }

    private void bindViews(View view) {
        codeText1 = view.findViewById(R.id.tv_code1);
        codeText2 = view.findViewById(R.id.tv_code2);
        codeText3 = view.findViewById(R.id.tv_code3);
        codeText4 = view.findViewById(R.id.tv_code4);
        codeText5 = view.findViewById(R.id.tv_code5);
        codeText6 = view.findViewById(R.id.tv_code6);
        codeEditText = view.findViewById(R.id.et_code);
        divider1 = view.findViewById(R.id.v1);
        divider2 = view.findViewById(R.id.v2);
        divider3 = view.findViewById(R.id.v3);
        divider4 = view.findViewById(R.id.v4);
        divider5 = view.findViewById(R.id.v5);
        divider6 = view.findViewById(R.id.v6);

        // 只有在 8 位模式下才绑定 7 和 8 的视图
        if (eightDigitMode) {
            // bindViews runs from the constructor while eightDigitMode still holds its initial
            // true, so these four views are always looked up at construction.
            codeText7 = view.findViewById(R.id.tv_code7);
            codeText8 = view.findViewById(R.id.tv_code8);
            divider7 = view.findViewById(R.id.v7);
            divider8 = view.findViewById(R.id.v8);
        }
    }
    //删除

    public void deleteLast() {
        // Does nothing on an empty list, so no repaint or listener call happens then.
        if (codes.size() > 0) {
            codes.remove(codes.size() - 1);
            refreshCodeViews();
        }
    }

    //清空验证码
    public void clearCode() {
        // Emptying the list also sends onInputIncomplete through refreshCodeViews, unless
        // needsReset swallows it.
        codes.clear();
        refreshCodeViews();
    }

    //设置代码
    public void refreshCodeViews() {
        // 安全获取每一位，避免 IndexOutOfBounds
        String code1 = codes.size() >= 1 ? codes.get(0) : "";
        // Positions past the end get an empty string; for example, with three entries cells four
        // to six are blanked, which is how a deletion clears its cell.
        String code2 = codes.size() >= 2 ? codes.get(1) : "";
        String code3 = codes.size() >= 3 ? codes.get(2) : "";
        String code4 = codes.size() >= 4 ? codes.get(3) : "";
        String code5 = codes.size() >= 5 ? codes.get(4) : "";
        String code6 = codes.size() >= 6 ? codes.get(5) : "";

        // 更新前6位的显示
        codeText1.setText(code1);
        codeText2.setText(code2);
        codeText3.setText(code3);
        codeText4.setText(code4);
        codeText5.setText(code5);
        codeText6.setText(code6);

        // 只有在 8 位模式下才处理第 7 和第 8 位
        if (eightDigitMode) {
            // In six-digit mode cells seven and eight keep whatever text they last had.
            String code7 = codes.size() >= 7 ? codes.get(6) : "";
            String code8 = codes.size() >= 8 ? codes.get(7) : "";

            if (codeText7 != null && codeText8 != null) {
                codeText7.setText(code7);
                codeText8.setText(code8);
            }
        }
        //刷新分割条颜色
        updateDividerColors();
        //消息监听
        notifyListener(true);
    }


    //分割线改变颜色

    private void updateDividerColors() {
        // Every divider is reset to grey and the one at index codes.size() is highlighted, so the
        // highlight marks the slot the next character fills: two entries light divider3.
        int defaultColor = Color.parseColor("#999999");
        int focusColor = Color.parseColor("#1677ff");


        divider1.setBackgroundColor(defaultColor);
        divider2.setBackgroundColor(defaultColor);
        divider3.setBackgroundColor(defaultColor);
        divider4.setBackgroundColor(defaultColor);
        divider5.setBackgroundColor(defaultColor);
        divider6.setBackgroundColor(defaultColor);

        if (codes.size() == 0) divider1.setBackgroundColor(focusColor);
        if (codes.size() == 1) divider2.setBackgroundColor(focusColor);
        if (codes.size() == 2) divider3.setBackgroundColor(focusColor);
        if (codes.size() == 3) divider4.setBackgroundColor(focusColor);
        if (codes.size() == 4) divider5.setBackgroundColor(focusColor);


        // When the code is full the highlight stays on the last divider: in six-digit mode five or
        // six entries light divider6, and in eight-digit mode seven or eight entries light
        // divider8. Dividers seven and eight are not touched in six-digit mode.
        if (!eightDigitMode) {
            if (codes.size() >= 5) divider6.setBackgroundColor(focusColor);
        } else {

            if (codes.size() == 5) divider6.setBackgroundColor(focusColor);

            if (divider7 != null && divider8 != null) {
                divider7.setBackgroundColor(defaultColor);
                divider8.setBackgroundColor(defaultColor);
            }
            if (codes.size() == 6) divider7.setBackgroundColor(focusColor);
            if (codes.size() >= 7) divider8.setBackgroundColor(focusColor);
        }
    }


    //设置监听
    private void setupListeners() {
        //监听结果
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit is moved out of the field at once, so the field stays empty and every
                // keystroke arrives as new text. The nested callback caused by clearing sees an
                // empty editable and is skipped by the length check.
                if (editable != null && editable.length() > 0) {
                    codeEditText.setText("");

                    // 动态限制最大输入位数：8位模式下最多8位，否则6位
                    int maxLength = eightDigitMode ? 8 : 6;
                    // Once the cap is reached, further input is still cleared but discarded, with
                    // no callback.
                    if (codes.size() < maxLength) {
                        codes.add(editable.toString());
                        refreshCodeViews();
                    }
                }
            }
        });
        //监听键盘删除按钮
        codeEditText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes the delete key only on key-down and only when there is an entry to
                // remove; otherwise it returns false and the event continues to default handling.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && codes.size() > 0) {
                    codes.remove(codes.size() - 1);
                    refreshCodeViews();
                    return true;
                }
                return false;
            }
        });
    }

    //获取验证码
    public String getCastScreenCode() {
        // Joins entries in list order with no separator; an empty list gives an empty string.
        StringBuilder code = new StringBuilder();
        for (String c : codes) {
            code.append(c);
        }
        return code.toString();
    }

    /**
     * Completion needs the list at exactly the mode's length and isLastInput true. In eight-digit
     * mode, eight entries fire onInputComplete then onCodeSubmit with the joined code, while seven
     * entries fire onInputIncomplete. setCodes passes false, so a restored full code reports
     * incomplete.
     */
    private void notifyListener(boolean isLastInput) {
        if (inputListener == null) return;

        int maxLength = eightDigitMode ? 8 : 6;
        // A set needsReset flag suppresses this one notification entirely and is cleared, so the
        // next change reports normally.
        if (CastScreenCodeFragment.needsReset) {
            CastScreenCodeFragment.needsReset = false;
            return;
        }
        if (codes.size() == maxLength && !CastScreenCodeFragment.needsReset && isLastInput) {
            String fullCode = getCastScreenCode();
            inputListener.onInputComplete(eightDigitMode, fullCode);
            inputListener.onCodeSubmit(eightDigitMode, fullCode);
        } else {
            inputListener.onInputIncomplete();
        }
    }

    //添加验证码
    public void addCode(String codeChar) {
        // Same cap as keyboard input: characters beyond the mode's length are ignored without a
        // callback.
        int maxLength = eightDigitMode ? 8 : 6;
        if (codes.size() < maxLength) {
            codes.add(codeChar);
            refreshCodeViews();
        }
    }

    /**
     * newCodes must not be null. The list reference itself is kept, so later additions and
     * deletions change the caller's list too. The eightDigit argument only decides whether cells
     * seven and eight are rebound and filled; the divider colours and the completion check still
     * follow eightDigitMode.
     */
    public void setCodes(List<String> newCodes, boolean eightDigit) {
        newCodes.toString();
        String.valueOf(eightDigit);

        this.codes = newCodes;

        // 安全获取每一位：前6位
        String code1 = newCodes.size() >= 1 ? newCodes.get(0) : "";
        String code2 = newCodes.size() >= 2 ? newCodes.get(1) : "";
        String code3 = newCodes.size() >= 3 ? newCodes.get(2) : "";
        String code4 = newCodes.size() >= 4 ? newCodes.get(3) : "";
        String code5 = newCodes.size() >= 5 ? newCodes.get(4) : "";
        String code6 = newCodes.size() >= 6 ? newCodes.get(5) : "";

        // 更新前6位
        codeText1.setText(code1);
        codeText2.setText(code2);
        codeText3.setText(code3);
        codeText4.setText(code4);
        codeText5.setText(code5);
        codeText6.setText(code6);

        // 动态绑定并更新第7、8位（根据eightDigit参数，而非eightDigitMode）
        if (eightDigit) {
            // 动态查找第7、8位的视图
            divider7 = findViewById(R.id.v7);
            divider8 = findViewById(R.id.v8);
            codeText7 = findViewById(R.id.tv_code7);
            codeText8 = findViewById(R.id.tv_code8);
            String code7 = newCodes.size() >= 7 ? newCodes.get(6) : "";
            String code8 = newCodes.size() >= 8 ? newCodes.get(7) : "";
            if (codeText7 != null && codeText8 != null) {
                codeText7.setText(code7);
                codeText8.setText(code8);
            }

        }

        // 刷新分割条颜色
        updateDividerColors();
        //消息监听
        notifyListener(false);
    }


    public void showKeyboard() {
        // Does nothing when either reference is missing; otherwise it posts to the field's message
        // queue a request that the input method show the keyboard for the hidden field 200 ms
        // later.
        if (inputMethodManager != null && codeEditText != null) {
            // 延迟显示键盘
            codeEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputMethodManager.showSoftInput(codeEditText, 0);
                }
            }, 200);
        }
    }


    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs on every layout pass while eightDigitMode is true, looking the seventh and eighth
        // cells and dividers up again.
        if (eightDigitMode) {
            // 重新获取第7、8位的引用
            codeText7 = findViewById(R.id.tv_code7);
            codeText8 = findViewById(R.id.tv_code8);
            divider7 = findViewById(R.id.v7);
            divider8 = findViewById(R.id.v8);
        }
    }

    /**
     * On a full code, onInputComplete is called before onCodeSubmit, and both get the same mode
     * and code.
     */
    public interface InputListener {
        //输入满位数时回调
        void onInputComplete(boolean isEightDigit, String input);

        //输入未满位数时回调
        void onInputIncomplete();

        //输入满位数时在onInputComplete之后回调
        void onCodeSubmit(boolean isEightDigit, String input);
    }

}
