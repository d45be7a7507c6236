/*
 * Shows the same rows as GroupCommentAdapter but counts every comment.
 */
package im.vtt.gamerz.Adapter;

import android.content.Context;

import im.vtt.gamerz.Model.GroupComment;

import java.util.List;

/**
 * The full comment list of ViewAllComments. Rows are GroupCommentAdapter's, which shows at most six.
 */
public class ViewAllCommentsAdapter extends GroupCommentAdapter {

    /**
     * The same list that is given to the parent, kept here so getItemCount can see its full size.
     */
    private List<GroupComment> comments;

    public ViewAllCommentsAdapter(List<GroupComment> comments, Context context) {
        super(comments, context);
        this.comments = comments;
    }

    @Override
    public int getItemCount() {
        // Overrides the parent's cap: with 10 comments, all 10 rows are shown.
        return comments.size();
    }
}
