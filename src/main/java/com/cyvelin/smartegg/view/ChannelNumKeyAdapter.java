/*
 * Binds a list of NumKey entries to number-key views inflated from the channel_key layout. Each
 * bound key gets the adapter's handler, its disabled and virtual flags and its label. A tap
 * reports the key view and the entry's raw num to the listener set through setListener. setData
 * swaps in the caller's list and rebinds every row; the two-argument form also decides whether a
 * "0" key is labelled "10/0".
 */
package com.cyvelin.smartegg.view;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvelin.smartegg.model.NumKey;
import com.aicotech.aicoupdate.R;

import java.util.ArrayList;
import java.util.List;

public class ChannelNumKeyAdapter extends RecyclerView.Adapter<ChannelNumKeyAdapter.Holder>{

    private List<NumKey> numKeys = new ArrayList<>();
    private Handler handler;
    private OnItemClickListener listener;

    /**
     * Set only by the two-argument setData; the one-argument form keeps the previous value.
     */
    private boolean needChangeNum0;

    public ChannelNumKeyAdapter(Handler mHandler) {
        this.handler = mHandler;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.channel_key, viewGroup, false);
        return new Holder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        final NumKey numKey = numKeys.get(position);
        String num = numKey.num;

        // Empty entries are reset to a blank, disabled key with no click listener, then return
        // before the handler is set.
        if(TextUtils.isEmpty(num)){
            holder.numberKeyView.setDisabled(true);
            holder.numberKeyView.setVirtual(false);
            holder.numberKeyView.setNumber("");
            holder.numberKeyView.setOnClickListener(null);
            return;
        }
        holder.numberKeyView.setHandler(handler);
        holder.numberKeyView.setDisabled(numKey.disable);
        holder.numberKeyView.setVirtual(numKey.virtualNum);

        // Only the label changes here; a click still reports the entry's own num, "0".
        if(num.equals("0") && needChangeNum0){
            num = "10/0";
            holder.numberKeyView.setNumber(num);
        }else{
            holder.numberKeyView.setNumber(num);
        }


        NumberKeyView key = holder.numberKeyView;
        key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // listener is not null-checked, so setListener must be called before any tap on a
                // non-empty key.
                listener.onClick(key,numKey.num);
            }
        });
    }

    @Override
    public int getItemCount() {
        return numKeys.size();
    }

    public void setData(List<NumKey> numKeys,boolean needChangeNum0){
        // Keeps the caller's list object itself, so getData returns that same list, and later
        // edits to it show after the next notify.
        this.numKeys = numKeys;
        this.needChangeNum0 = needChangeNum0;
        notifyDataSetChanged();
    }

    public void setData(List<NumKey> numKeys ){
        this.numKeys = numKeys;
        notifyDataSetChanged();
    }

    public List<NumKey> getData(){
        return numKeys;
    }


    public void setListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onClick(NumberKeyView keyView,String channel);
    }

    public class Holder extends RecyclerView.ViewHolder{

        private NumberKeyView numberKeyView;

        public Holder(View view){
            super(view);
            numberKeyView = view.findViewById(R.id.key);
        }

    }
}
