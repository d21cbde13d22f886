// Stand-in for me.yokeyword.indexablerv.IndexableAdapter (indexablerv library): own code written
// from the app's callers (adapter.CityAdapter). It groups the entities by the first letter of
// their index field's pinyin ("#" for anything else), A-Z then "#", sorted by pinyin inside each
// group, and lays them out as a title row per letter followed by its content rows.
package me.yokeyword.indexablerv;

import android.icu.text.Transliterator;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public abstract class IndexableAdapter<T extends IndexableEntity> {
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_CONTENT = 1;
    private static Transliterator hanToLatin;

    private final List<Row> rows = new ArrayList<>();
    private OnItemContentClickListener<T> contentClickListener;
    // IndexableLayout 在数据变化后重建右侧字母栏
    Runnable onDataChanged;

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    public interface OnItemContentClickListener<T> {
        /**
         * @param originalPosition entity 在 setDatas 所给列表中的位置
         * @param currentPosition  这一行在列表（含标题行）中的位置
         */
        void onItemClick(View v, int originalPosition, int currentPosition, T entity);
    }

    public void setOnItemContentClickListener(OnItemContentClickListener<T> listener) {
        contentClickListener = listener;
    }

    public void setDatas(List<T> datas) {
        List<Row> contents = new ArrayList<>();
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                T entity = datas.get(i);
                String pinyin = toPinyin(entity.getFieldIndexBy());
                entity.setFieldPinyinIndexBy(pinyin);
                contents.add(new Row(letterOf(pinyin), pinyin, entity, i));
            }
        }
        Collections.sort(contents, new Comparator<Row>() {
            @Override
            public int compare(Row a, Row b) {
                boolean aOther = "#".equals(a.title);
                boolean bOther = "#".equals(b.title);
                if (aOther != bOther) {
                    return aOther ? 1 : -1;
                }
                int byLetter = a.title.compareTo(b.title);
                return byLetter != 0 ? byLetter : a.pinyin.compareTo(b.pinyin);
            }
        });
        rows.clear();
        String current = null;
        for (Row row : contents) {
            if (!row.title.equals(current)) {
                current = row.title;
                rows.add(new Row(current, null, null, -1));
            }
            rows.add(row);
        }
        recyclerAdapter.notifyDataSetChanged();
        if (onDataChanged != null) {
            onDataChanged.run();
        }
    }

    /**
     * 字母栏用：每个标题行的字母。
     */
    List<String> getIndexTitles() {
        List<String> titles = new ArrayList<>();
        for (Row row : rows) {
            if (row.entity == null) {
                titles.add(row.title);
            }
        }
        return titles;
    }

    int getTitlePosition(String title) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).entity == null && rows.get(i).title.equals(title)) {
                return i;
            }
        }
        return -1;
    }

    final RecyclerView.Adapter<RecyclerView.ViewHolder> recyclerAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public int getItemViewType(int position) {
            return rows.get(position).entity == null ? TYPE_TITLE : TYPE_CONTENT;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_TITLE) {
                return onCreateTitleViewHolder(parent);
            }
            final RecyclerView.ViewHolder holder = onCreateContentViewHolder(parent);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (contentClickListener != null && position != RecyclerView.NO_POSITION) {
                        Row row = rows.get(position);
                        contentClickListener.onItemClick(v, row.originalPosition, position, row.entity);
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Row row = rows.get(position);
            if (row.entity == null) {
                onBindTitleViewHolder(holder, row.title);
            } else {
                onBindContentViewHolder(holder, row.entity);
            }
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    };

    /**
     * 以拉丁字母开头的文字原样使用（小写）；汉字经 ICU 转成不带声调的拼音 (API 29+)。
     */
    static String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        String result = text.trim();
        boolean latin = !result.isEmpty() && result.charAt(0) < 128;
        // Below API 29, Han text is left unconverted, so letterOf files it under "#". The
        // indexablerv library converts Chinese to pinyin on every API level.
        if (!latin && Build.VERSION.SDK_INT >= 29) {
            if (hanToLatin == null) {
                hanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            result = hanToLatin.transliterate(result).replace(" ", "");
        }
        return result.toLowerCase(Locale.ROOT);
    }

    private static String letterOf(String pinyin) {
        if (!pinyin.isEmpty()) {
            char c = Character.toUpperCase(pinyin.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }

    private class Row {
        final String title;
        final String pinyin;
        final T entity;
        final int originalPosition;

        Row(String title, String pinyin, T entity, int originalPosition) {
            this.title = title;
            this.pinyin = pinyin;
            this.entity = entity;
            this.originalPosition = originalPosition;
        }
    }
}
