/*
 * Builds one swipeable card page per word from the list given at construction. instantiateItem
 * inflates a card, fills in the lemma and phonetic, and adds it to the container, and destroyItem
 * removes that same view. Tapping the lemma or the phonetic plays the word through PlayerManager.
 * Tapping the sense area fetches the word's collocations from StudyPushManager and writes a styled
 * block of senses plus at most two collocations. The inflated view is itself the page key, so
 * isViewFromObject compares by identity.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.word.Collocation;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.logic.StudyPushManager;
import cn.edu.garmero.wordsnet_d.util.PlayerManager;

import java.util.List;

/**
 * ViewPager 的适配器
 */


public class WordCardPagerAdapter extends PagerAdapter {

    /**
     * Kept by reference, so getCount and instantiateItem read the caller's list directly; the
     * pager sees changes to it only after notifyDataSetChanged.
     */
    private final List<WordBean> words;

    public WordCardPagerAdapter(List<WordBean> words) {
        this.words = words;
    }

    // 创建单个 ViewPager 的 item
    private View createItemView(Context context, WordBean word) {
        // Inflated with no parent, so the root's layout_* attributes are not applied; the view is
        // attached to the container later in instantiateItem.
        View view = LayoutInflater.from(context).inflate(R.layout.item_learning_word_card2, null);

        final TextView headTv  = view.findViewById(R.id.word_card_head_tv);
        final TextView spotTv = view.findViewById(R.id.word_card_spot_tv);
        final TextView senseTv = view.findViewById(R.id.word_card_sense_tv);

        headTv.setText(word.getLemma());
        // The trailing space is part of the displayed phonetic text.
        spotTv.setText(word.getPhonetic() + " ");

        // One listener is shared by the lemma and the phonetic, so tapping either plays the same
        // word.
        View.OnClickListener onClickListener = view1 -> PlayerManager.getInstance().playWord(word);
        headTv.setOnClickListener(onClickListener);
        spotTv.setOnClickListener(onClickListener);

        // The sense text is set only here, so it appears on the first tap; each later tap queries
        // the collocations again and replaces the whole text.
        senseTv.setOnClickListener(view1 -> {
            List<Collocation> collocBeans = StudyPushManager.INSTANCE.getWordRelations(
                    word.getWordId()
            );
            SpannableStringBuilder spSb = new SpannableStringBuilder();
            spSb.append(styleText(context, word.getSenses() + "\n\n", 0.9f, R.color.colorBlackPrimary));
            // Only the first two collocations are shown, and with none only the senses appear. The
            // first English line is scaled 1.2 and the second 1.2857, while both Chinese lines use
            // 0.777.
            if (collocBeans.size() > 0) {
                Collocation collocBean0 = collocBeans.get(0);
                spSb.append(styleText(context, collocBean0.getCollocEng() + "\n", 1.2f, R.color.colorBlackPrimary))
                        .append(styleText(context, collocBean0.getCollocCn(), 0.777f, R.color.colorBlack));
            }
            if (collocBeans.size() > 1) {
                Collocation collocBean1 = collocBeans.get(1);
                // A blank line separates the second collocation from the first.
                spSb.append("\n\n").append(styleText(context, collocBean1.getCollocEng() + "\n", 1.2857f, R.color.colorBlackPrimary))
                        .append(styleText(context, collocBean1.getCollocCn(), 0.777f, R.color.colorBlack));
            }
            senseTv.setText(spSb);
        });
        return view;
    }

    // 处理 TextView 文字大小以及颜色
    private SpannableString styleText(Context context, String text, float relativeSize, int color) {
        // Applies one size span and one colour span over the full text, from 0 to length, so for
        // "ab\n" both spans cover indices 0 to 3; the colour resource ID is resolved to a colour
        // value through the context's resources.
        SpannableString sp = new SpannableString(text);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(relativeSize);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(color));
        sp.setSpan(sizeSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        sp.setSpan(colorSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return sp;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes exactly the view that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The ViewPager asks only for positions 0 to getCount()-1, so get stays in range while the
        // list is unchanged.
        WordBean word = words.get(position);

        // 生成 Item view
        View view = createItemView(container.getContext(), word);
        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check: the page object and its view are the same instance.
        return view == object;
    }

}
