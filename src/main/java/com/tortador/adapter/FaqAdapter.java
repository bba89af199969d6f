/*
 * Feeds an expandable FAQ list in which each question is a group with exactly one child, its
 * answer. Questions and answers are two parallel global lists matched by index, so the answer for
 * group i is answers.get(i). For that reason the answers list must hold at least as many entries
 * as the questions list. Group and child rows both inflate the faq_item layout and fill its single
 * faqText view, reusing convertView when one is passed in.
 */
package com.tortador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.tortador.R;
import com.tortador.utils.GlobalVariable;

import java.util.ArrayList;

public class FaqAdapter extends BaseExpandableListAdapter {
    /**
     * Field initializers run before the constructor body, so this default is always replaced by
     * the context passed to the constructor.
     */
    private Context context = GlobalVariable.getInstance();
    private ArrayList<String> answers;
    private ArrayList<String> questions;

    public FaqAdapter(Context ctx) {
        this.context = ctx;
        // Both fields alias the global lists rather than copying them, so this adapter reads
        // whatever those lists hold at draw time.
        this.questions = GlobalVariable.keysList;
        this.answers = GlobalVariable.valuesList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because every group has exactly one child. The answer sits at
        // the same index as its question.
        return this.answers.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        try {
            // A recycled row already holds the inflated layout, so inflation happens only for new
            // rows.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.faq_item, null);
            }

            TextView txtAnswer = (TextView) convertView.findViewById(R.id.faqText);

            txtAnswer.setText(this.answers.get(groupPosition));
        } catch (Exception e){
           e.printStackTrace();
        }



        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // There is exactly one child per group, the answer.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.questions.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // The group count comes from questions alone.
        return this.questions.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.faq_item, null);
        }

        TextView lblQuestion = (TextView) convertView.findViewById(R.id.faqText);
        lblQuestion.setText(this.questions.get(groupPosition));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // IDs are plain positions, so they do not stay tied to an item.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
