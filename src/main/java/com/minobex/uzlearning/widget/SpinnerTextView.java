/*
 * Shows a question's HTML text and lays a NiceSpinner over each link in it, so every blank becomes
 * a drop-down of option labels. bind must run first: it stores the question and answer entry,
 * takes the entry's answer list and fills the option list. setSpinnerText then sets the text and,
 * once a layout exists, builds the spinners and restores answers according to the host's exercise
 * type. Each selection is written into userAnswers as a zero-based option index and reported to
 * the host, which must implement AnswerCallback. An IdHolder event for this question colours the
 * spinners right or wrong.
 */
package com.minobex.uzlearning.widget;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.event.IdHolder;
import com.minobex.uzlearning.bean.AnswerEntry;
import com.minobex.uzlearning.bean.Question;
import com.minobex.uzlearning.callback.AnswerCallback;
import com.minobex.uzlearning.util.StringUtil;
import com.minobex.uzlearning.util.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.angmarch.views.NiceSpinner;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings({"unused", "RedundantIfStatement"})
public class SpinnerTextView extends RelativeLayout {

    // Pixels trimmed from the top and bottom of each spinner inside its text line.
    private int padding = 2;
    protected Question question;
    protected AnswerEntry answerEntry;

    private TextView contentView;
    private int questionStartNo;
    // Spinner entries are a blank at index 0, then one label per option, so a spinner index is the
    // answer index plus one.
    private List<String> options = new LinkedList<>();
    // Holds one entry per blank: a zero-based option index as a string, or two spaces when nothing
    // is chosen. bind replaces it with the answer entry's list.
    public List<String> userAnswers = new ArrayList<>();
    private Layout layout;
    // Filled once by createSpinners in the order the links appear in the text, so a spinner's
    // position here is its blank's slot in every answer list.
    private ArrayList<NiceSpinner> spinners = new ArrayList<>();
    // Set on the first createSpinners pass and then used as a marker that spinners already exist.
    private URLSpan[] urlSpans;
    private int exerciseMode;

    public SpinnerTextView(Context context) {
        this(context, null);
    }

    public SpinnerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_spinner_text, this);
        ButterKnife.bind(this);

    }

    // Reads answers from the spinners themselves rather than from userAnswers. A spinner on index
    // 3 yields "2", and one on the blank yields two spaces.
    private List<String> getUserAnswer() {
        List<String> userAnswers = new ArrayList<>();
        if (spinners != null) {
            for (int i = 0; i < spinners.size(); i++) {
                if (spinners.get(i).getSelectedIndex() != 0) {
                    userAnswers.add(String.valueOf(spinners.get(i).getSelectedIndex() - 1));
                } else {
                    userAnswers.add("  ");
                }
            }
        }
        return userAnswers;
    }

    /**
     * 设置用户作答的option
     */
    public void setAnswer(List<String> userAnswer) {
        // Each entry is applied to its spinner; spinners past the end of a shorter list keep their
        // blank.
        if (userAnswer!=null) {
            for(int i = 0;i < spinners.size() && i < userAnswer.size();i++){
                NiceSpinner spinner = spinners.get(i);
                if (!StringUtil.isEmpty(userAnswer.get(i))) {
                    // Stored answers are zero-based and index 0 is the blank, hence the +1.
                    spinner.setSelectedIndex(Integer.parseInt(userAnswer.get(i)) + 1);
                }
            }
        }
    }


    /**
     * 设置下拉选项：一个空白项，之后每个选项一个标签
     */
    private void setDataSet(int size) {
        // Appends rather than clears, so it expects an empty list. StringUtil.OPTION_LABELS must
        // have at least size entries.
        options.add("  ");
        for (int i = 0; i < size; i++) {
            options.add(StringUtil.OPTION_LABELS[i]);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so result events reach the view only while it is in a
        // window.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 显示答案对错的结果，用文字颜色区分
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setSpinnerRightAnswer(IdHolder idHolder) {
        // Events carry a question id, and events for other questions, or that arrive before bind,
        // are ignored.
        if (question == null || !idHolder.getId().equals(question.getItemId())) {
            return;
        }
        if (question != null) {
            showAnswerResult(question.getItemAnswer(), getUserAnswer());
        }
    }


    /**
     * 显示用户答案，并用颜色标出对错
     */
    public void showAnswerResult(List<String> rightAnswer, List<String> userAnswer) {
        // Nothing happens when either list is null or empty. When the counts match, every spinner
        // shows the user's choice, becomes unclickable and gets the right or wrong colour;
        // trimming makes a two-space blank equal an empty answer. Mismatched counts only show the
        // incomplete toast. spinners must hold at least as many entries as rightAnswer.
        if (rightAnswer != null && rightAnswer.size() != 0 && userAnswer != null && userAnswer.size() != 0) {
            if (rightAnswer.size() == userAnswer.size()) {   //填空的数量和答案数量相等，即完成状态
                for (int i = 0; i < rightAnswer.size(); i++) {
                    if (!StringUtil.isEmpty(userAnswer.get(i))) {
                        spinners.get(i).setSelectedIndex(Integer.parseInt(userAnswer.get(i)) + 1);
                    }
                    if (rightAnswer.get(i).trim().equals(userAnswer.get(i).trim())) {
                        spinners.get(i).setClickable(false);
                        spinners.get(i).setTextColor(getContext().getResources().getColor(R.color.bg_answer_right));
                    } else {
                        spinners.get(i).setClickable(false);
                        spinners.get(i).setTextColor(getContext().getResources().getColor(R.color.bg_answer_wrong));
                    }
                }
            } else {
                ToastUtil.showToast(getContext(), R.string.msg_question_incomplete);
            }
        }


    }


    public void setSpinnerText(String text) {
        contentView = (TextView) findViewById(R.id.tv_content);
        // Links whose text is only underscores are rewritten to twelve underscores, so every
        // blank, and the spinner laid over it, gets the same width.
        contentView.setText(Html.fromHtml(text.replaceAll(">_+</a>", ">____________</a>")));

        ViewTreeObserver vto = getViewTreeObserver();
        // Spinner positions need the measured text layout, so they are computed on global layout.
        // The listener removes itself after the first pass with a layout, so the saved answers are
        // restored once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layout = contentView.getLayout();
                if (layout != null) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    createSpinners();
                    if (spinners.size() > 0) {
                        restoreAnswers();
                    }
                }
            }
        });

    }


    // One listener per spinner; it holds that spinner so the selection can be written to the right
    // slot.
    public class SpinnerItemListener implements AdapterView.OnItemSelectedListener {

        private NiceSpinner spinner;

        public SpinnerItemListener(NiceSpinner spinner) {
            this.spinner = spinner;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The context is cast to AnswerCallback on every selection, so the view must live in a
            // context that implements it.
            AnswerCallback callback = (AnswerCallback) getContext();
            saveSpinnerAnswer(spinner);
            if (SpinnerTextView.this.question != null) {
                // The whole list is sent, keyed by question id. With no bound question, the
                // selection is saved but not reported.
                callback.onAnswersBatchUpdated(userAnswers, SpinnerTextView.this.question.getItemId());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }


    private void createSpinners() {
        CharSequence charSequence = contentView.getText();
        if (charSequence instanceof Spanned) {
            int sequenceLength = charSequence.length();
            Spanned stext = (Spanned) charSequence;
            // Only the first pass creates spinners, and later calls return at once.
            if (urlSpans != null) {         //已经创建过设置过
                return;
            }
            urlSpans = stext.getSpans(0, sequenceLength, URLSpan.class);
            if (urlSpans != null && urlSpans.length == spinners.size()) {
                return;
            }
            int lineHeight = contentView.getLineHeight();
            for (int i = 0; i < urlSpans.length; i++) {
                int start = stext.getSpanStart(urlSpans[i]);
                int end = stext.getSpanEnd(urlSpans[i]);
                int line = layout.getLineForOffset(start);
                // Top is the padding plus the line's top, lifted by half the extra line spacing
                // and pushed down by padding. Left is the width of the line's text before the
                // link. With padding 2 and a line height of 40, the spinner is 36 high and starts
                // 2 below the line top.
                float top = contentView.getPaddingTop() + layout.getLineTop(line) - layout.getSpacingAdd() / 2 + padding;
                float left = contentView.getPaddingLeft() + StaticLayout.getDesiredWidth(charSequence,
                        layout.getLineStart(line), start, contentView.getPaint());
                float sWidth = StaticLayout.getDesiredWidth(charSequence,
                        start, end, contentView.getPaint());
                LayoutParams params = new LayoutParams((int) sWidth, lineHeight - padding * 2);
                params.topMargin = (int) top;
                params.leftMargin = (int) left;
                NiceSpinner spinner = new NiceSpinner(SpinnerTextView.this.getContext());
                spinner.setBackgroundColor(getContext().getResources().getColor(R.color.bg_primary_light));
                // Spinners are numbered from questionStartNo in link order.
                spinner.setQuestionNo(questionStartNo + i);
                // Every spinner shares the same options list, so bind must fill it before the
                // layout pass.
                spinner.attachDataSource(options);
                addView(spinner, params);
                spinners.add(spinner);
                spinner.setOnItemSelectedListener(new SpinnerItemListener(spinner));
            }
        }
    }


    private void restoreAnswers() {
        // Types 0, 4 and 5 restore saved selections and leave the spinners editable, type 1 shows
        // the question's stored answer marked right or wrong, and other types restore nothing.
        // bind must have set answerEntry and question.
        exerciseMode = ((AnswerCallback) getContext()).getExerciseType();
        switch (exerciseMode) {
            case 5:
            case 0:
                setAnswer(answerEntry.getUserAnswer());
                break;
            case 1:
                showAnswerResult(question.getItemAnswer(), question.getUserAnswer());
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                setAnswer(answerEntry.getUserAnswer());
                break;
        }
    }


    // Finds the spinner by identity and pads userAnswers with blanks so its slot exists. For the
    // third spinner on an empty list, three blanks are added first, then slot 2 is set.
    private void saveSpinnerAnswer(NiceSpinner spinner) {
        for (int i = 0; i < spinners.size(); i++) {
            if (spinners.get(i) == spinner) {
                while (userAnswers.size() <= i) {
                    userAnswers.add("  ");
                }
                int index = spinners.get(i).getSelectedIndex();
                if (index == 0) {
                    userAnswers.set(i, "  ");
                } else {
                    userAnswers.set(i, String.valueOf(index - 1));
                }

            }
        }
    }


    // answerEntry must be non-null. Its answer list is used, or a new empty list when it has none.
    // With a null question a toast is shown and the option list stays empty.
    public void bind(Question question, AnswerEntry answerEntry, int startQuestionNo) {
        this.question = question;
        this.answerEntry = answerEntry;
        questionStartNo = startQuestionNo;
        this.userAnswers = answerEntry.getUserAnswer();
        if (userAnswers == null) {
            userAnswers = new ArrayList<>();
        }
        if (question == null) {
            ToastUtil.showToast(getContext(), R.string.msg_question_incomplete);
            return;
        }
        setDataSet(question.getItemOption().size());
    }


}
