/*
 * Binds Essay items into rows of the item_essay_list_new layout for a BaseQuickAdapter list with
 * its load-more module. Each bind first looks up the row's views into shared instance fields with
 * findViews, then fills the title, source, counts, thumbnail and read state through those fields,
 * so the lookup must run before any helper. Read state comes from the EssayManager singleton, and
 * a payload refresh re-applies only that part. Clicks go to an EssayClickListener, which the
 * second constructor builds from a Kotlin (essay, position) function. New pages are added on the
 * main thread through a Handler.
 */
package cn.edu.garmero.wordsnet_d.adapter.essay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.essay.Essay;
import cn.edu.garmero.wordsnet_d.config.glide.GlideApp;
import cn.edu.garmero.wordsnet_d.data.essay.EssayManager;
import cn.edu.garmero.wordsnet_d.listener.EssayClickListener;
import cn.edu.garmero.wordsnet_d.util.TextFormatUtil;
import cn.edu.garmero.wordsnet_d.util.paging.state.LoadStateListener;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class EssayListAdapter extends BaseQuickAdapter<Essay, BaseViewHolder> implements LoadMoreModule {

    /**
     * Views of the row bound last; findViews overwrites these fields on every bind, so they keep
     * no per-row state between binds.
     */
    RelativeLayout itemLayout;
    ImageView thumbImage;
    TextView titleView;
    TextView sourceView;
    TextView wordCountView;
    TextView clickCountView;
    ImageView readStateIcon;

    /**
     * Set only by the first constructor; image loading uses the base adapter's getContext()
     * instead.
     */
    private Context context;
    private EssayClickListener itemClickListener;
    private EssayManager essayManager;
    /**
     * Main-looper handler that addEssays posts through, so list changes run on the UI thread.
     */
    private Handler mainHandler;


    public EssayListAdapter(Context context, List<Essay> essays, EssayClickListener itemClickListener) {
        super(R.layout.item_essay_list_new, essays);
        this.context = context;
        this.itemClickListener = itemClickListener;

        essayManager = EssayManager.getInstance();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * For Kotlin callers that pass the click as a (essay, position) function.
     */
    public EssayListAdapter(List<Essay> essays, Function2<? super Essay, ? super Integer, Unit> onEssayClick) {
        super(R.layout.item_essay_list_new, essays);
        // Adapts the Kotlin function to EssayClickListener, dropping the clicked View and passing
        // on only the essay and its position.
        this.itemClickListener = (essay, view, position) -> onEssayClick.invoke(essay, position);

        essayManager = EssayManager.getInstance();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void setLoadStateListener(LoadStateListener loadStateListener) {}

    private void bindEssay(BaseViewHolder holder, Essay essay){
        titleView.setText(TextFormatUtil.format(essay.getTitle()));


        // A null source or the literal text "null" hides the source line.
        if(essay.getSource()==null||"null".equals(essay.getSource()))
            sourceView.setVisibility(View.GONE);
        else {
            sourceView.setVisibility(View.VISIBLE);

            if(essay.getType()==0){
                sourceView.setText(essay.getSource());
            }else if (essay.getType()==1) {
                sourceView.setText(essay.getSource());
            }else {
                sourceView.setText(essay.getSource());
            }
        }



        // Both count views are made visible first because a recycled row may still be hidden from
        // an earlier row of another type.
        wordCountView.setVisibility(View.VISIBLE);
        clickCountView.setVisibility(View.VISIBLE);
        // Only type 0 shows the counts; for example a word count of 350 reads "单词数 350". Every
        // other type hides both views.
        if(essay.getType()==0){
            wordCountView.setText("单词数 "+essay.getWordCount());
            // The empty-string concatenation turns the int into text; passing an int to setText
            // would be read as a string resource id.
            clickCountView.setText(""+essay.getClickCount());
        }else if (essay.getType()==1){
            wordCountView.setVisibility(View.GONE);
            clickCountView.setVisibility(View.GONE);
        }else {
            wordCountView.setVisibility(View.GONE);
            clickCountView.setVisibility(View.GONE);
        }


        loadSmallImage(essay);
        updateReadState(essay.getId());


        // The position is read when the click happens, not at bind time, so it follows any inserts
        // or removals made after binding.
        itemLayout.setOnClickListener(v -> itemClickListener.onEssayClick(essay, v, holder.getAdapterPosition()));
    }

    @Override
    protected void convert(BaseViewHolder helper, Essay item) {
        // A null item returns early and leaves the row showing whatever it held before.
        if (item == null) return;
        // The lookup must come first, because bindEssay and its helpers write through the shared
        // view fields.
        findViews(helper.itemView);
        bindEssay(helper, item);
    }

    /** A payload refresh (a row's log changed) re-applies only the read state. */
    @Override
    protected void convert(BaseViewHolder helper, Essay item, List<?> payloads) {
        // Views are looked up again because the fields may point at another row bound since this
        // one.
        findViews(helper.itemView);
        updateReadState(item.getId());
    }

    private void findViews(View holder) {
        itemLayout = holder.findViewById(R.id.item_layout);
        thumbImage = holder.findViewById(R.id.thumb);
        titleView = holder.findViewById(R.id.title);
        sourceView = holder.findViewById(R.id.title_source);
        wordCountView = holder.findViewById(R.id.word_count);
        clickCountView = holder.findViewById(R.id.click_count);
        readStateIcon = holder.findViewById(R.id.icon_is_read);
    }

    /**
     * Placeholder and error use the same colour resource, so a slow load and a failed load look
     * alike.
     */
    private void loadSmallImage(Essay essay) {
        GlideApp.with(getContext())
                .load(essay.getSmallImgUrl())
                .placeholder(R.color.ic_image_default)
                .error(R.color.ic_image_default)
                .into(thumbImage);
    }

    /**
     * HASREAD shows the icon and disables the title, READING hides the icon but still disables the
     * title, and any other state hides the icon and enables the title.
     */
    private  void updateReadState(long essayId) {
        readStateIcon.setVisibility(View.VISIBLE);
        int readState = essayManager.getReadState(essayId);

        if (readState == Essay.ReadStateEnum.HASREAD.state) {
            readStateIcon.setVisibility(View.VISIBLE);
            titleView.setEnabled(false);
        } else if(readState == Essay.ReadStateEnum.READING.state) {
            readStateIcon.setVisibility(View.GONE);
            titleView.setEnabled(false);
        } else {
            readStateIcon.setVisibility(View.GONE);
            titleView.setEnabled(true);
        }
    }

    public void clearData() {
        // The count is taken before clearing, since clearing changes it; with 20 items and nothing
        // else in the list, the removal covers positions 0 to 19.
        int size = getItemCount();
        getData().clear();
        notifyItemRangeRemoved(0, size);
    }

    public void addEssays(List<Essay> essays) {
        // Posted rather than run directly, so it can be called from any thread; the essays are
        // added later, not by the time this method returns.
        mainHandler.post(() -> super.addData(essays));
    }
}
