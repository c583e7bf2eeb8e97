/*
 * Builds the inner tabs of one word's detail: a definition tab always, a notes tab when the word
 * has content, and a similar-words tab when related words exist. createPage inflates each tab and
 * binds only the senses. The slower content, read from WordDatabase, is bound by loadPage, which
 * runs at creation only for currentPage and otherwise must be called by the owner. pageViews links
 * the two steps by position, so createPage must run for a position before loadPage.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.data.DebugUtil;
import cn.edu.garmero.wordsnet_d.data.WordGroup;
import cn.edu.garmero.wordsnet_d.data.data_word.OneWord;
import cn.edu.garmero.wordsnet_d.db.WordDatabase;
import cn.edu.garmero.wordsnet_d.fragments.DefinitionView;

import java.util.List;

public class WordInnerPagerAdapter extends PagerAdapter {
	/**
	 * Both flags are set in the constructor and stay false when the word is null, leaving a single
	 * page.
	 */
	private boolean notesAvailable;
	private boolean phrasesAvailable;
	private OneWord word;
	private Context context;
	private boolean withExamples;

	public WordInnerPagerAdapter(Context context, OneWord word,
			boolean withExamples) {
		this.context = context;
		this.word = word;
		this.withExamples = withExamples;
		// 检查笔记/短语的可用性
		if (word != null) {
			notesAvailable = word.hasContent(context);
			phrasesAvailable = word.hasRelatedWords(context, withExamples);
		} else {
			DebugUtil.log(context, "mOneWord为空指针");
		}
	}

	public boolean isNotesAvailable() {
		return notesAvailable;
	}

	public boolean isPhrasesAvailable() {
		return phrasesAvailable;
	}

	private View[] pageViews = new View[3];
	private int currentPage = 0;

	public void setCurrentPage(int p) {
		// Only affects pages created after the call; a page that already exists needs an explicit
		// loadPage.
		currentPage = p;
	}

	@Override
	public int getCount() {
		// For example, a word with no notes but with related words gives 2 pages, and position 1
		// then shows the phrase layout.
		int count = 1;
		if (notesAvailable) {
			count++;
		}
		if (phrasesAvailable) {
			count++;
		}
		return count;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	/**
	 * The view is removed from the container, and pageViews keeps it until the page is created again.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return createPage(container, position);
	}

	/**
	 * 在初始化页面时，这里不需要给需要进一步加载才能显示的项目赋予内容，否则是多余操作。
	 */
	private View createPage(ViewGroup container, int position) {
		View view = null;
		switch (position) {
		case 0:
			view = LayoutInflater.from(context).inflate(
					R.layout.word_detail_tabitem_mean, null);
			break;
		case 1:
			// Position 1 is the notes tab when notes exist and the similar-words tab otherwise;
			// position 2 exists only when both flags are true.
			if (notesAvailable) {
				view = LayoutInflater.from(context).inflate(
						R.layout.word_detail_tabitem_note, null);
			} else if (phrasesAvailable) {
				view = LayoutInflater.from(context).inflate(
						R.layout.word_detail_tabitem_phrase, null);
			}
			break;
		case 2:
			view = LayoutInflater.from(context).inflate(
					R.layout.word_detail_tabitem_phrase, null);
			break;
		}

		// 释义随页面初始化时一起绑定
		TextView def_list = (TextView) view
				.findViewById(R.id.word_detail_definition);
		def_list.setText(word.getSenses());

		container.addView(view);
		pageViews[position] = view;

		// 当前页面在创建时立即加载内容
		if (position == currentPage) {
			loadPage(position);
		}

		return view;
	}

	/**
	 * 加载指定页面的内容
	 */
	public void loadPage(int position) {
		// Uses the same position mapping as createPage, so each binder meets the layout it
		// expects.
		switch (position) {
		case 0:
			bindWordExamples(pageViews[position]);
			break;
		case 1:
			if (notesAvailable) {
				bindNotesAndPhrases(pageViews[position]);
			} else if (phrasesAvailable) {
				bindSimilarWords(pageViews[position]);
			}
			break;
		case 2:
			bindSimilarWords(pageViews[position]);
			break;
		}
	}

	private void bindWordExamples(View view) {
		WordDatabase wd = WordDatabase.getInstance(context);
		int result = wd.getExampleCount(word.getWordId());
		// A count of zero or below hides word_detail_no_examples; any other count appends the
		// examples into word_detail_definitions.
		if (result <= 0) {
			view.findViewById(R.id.word_detail_no_examples).setVisibility(
					View.GONE);
		} else {
			DefinitionView.showExamples(
					(LinearLayout) view
							.findViewById(R.id.word_detail_definitions), word,
					context);
		}
	}

	private void bindNotesAndPhrases(View view) {
		// The mnemonic line appears only when the content is non-empty, prefixed with [记].
		if (word.getAffContent() != null && word.getAffContent().length() > 0) {
			TextView tv_affContent = (TextView) view
					.findViewById(R.id.word_detail_mnemonic);
			tv_affContent.setVisibility(View.VISIBLE);
			tv_affContent.setText("[记]" + word.getAffContent());
		}
		WordDatabase wd = WordDatabase.getInstance(context);
		WordGroup group = wd.getWordGroup(word.getWordId());
		if (group != null) {
			TextView tv_header = (TextView) view.findViewById(R.id.wdv_header);
			LinearLayout container = (LinearLayout) view
					.findViewById(R.id.wdv_definition);
			List<OneWord> words;
			// A word id of -1 takes every word of the group; any other id leaves the word itself
			// out.
			if (word.getWordId() == -1) {
				words = wd.getGroupWords(group.getId());
			} else {
				words = wd.getGroupWordsExcept(group.getId(), word.getWordId());
			}
			tv_header.setText(group.getName() + "   " + group.getDescription());
			// With no other group words the phrases section is hidden; with no group at all, the
			// group layout and title are hidden.
			if (words.size() > 0) {
				DefinitionView.showGroupWords(container, words, withExamples, context,
						view.findViewById(R.id.word_detail_phrases),
						word.getLemmaType());
			} else {
				view.findViewById(R.id.word_detail_phrases).setVisibility(
						View.GONE);
			}
		} else {
			view.findViewById(R.id.word_detail_group_layout).setVisibility(View.GONE);
			view.findViewById(R.id.word_detail_group_title).setVisibility(View.GONE);
		}
	}

	private void bindSimilarWords(View view) {
		WordDatabase wd = WordDatabase.getInstance(context);
		List<OneWord> words;
		words = wd.getSimilarWords(context, word.getWordId(), word.getLemmaType(),
				withExamples);
		if (words.size() > 0) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout container = (LinearLayout) view
					.findViewById(R.id.word_detail_similar_list);
			// Clearing first keeps a repeated loadPage from adding the same words twice.
			container.removeAllViews();
			for (int i = 0; i < words.size(); i++) {
				View v = DefinitionView
						.createWordView(inflater, words.get(i), context);
				container.addView(v);
			}
		} else {
			// When there are no similar words, word_detail_no_similar is hidden.
			view.findViewById(R.id.word_detail_no_similar).setVisibility(
					View.GONE);
		}
	}

}
