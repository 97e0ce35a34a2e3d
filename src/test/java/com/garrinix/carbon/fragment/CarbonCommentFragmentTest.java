package com.garrinix.carbon.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrinix.carbon.R;
import com.garrinix.carbon.adapter.CarbonCommentAdapter;
import com.garrinix.carbon.network.model.CarbonCommentInterface;
import com.garrinix.carbon.network.model.CarbonSendComment;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import selsano.view.model.response.ArticleItem;

/** An article's comments as an app would show them: the list, then writing one through the dialog. */
public class CarbonCommentFragmentTest extends ListHost {
    @Test
    public void commentsShowAndTheWrittenCommentIsSentForTheArticle() {
        Comments comments = new Comments();
        Bundle args = new Bundle();
        // The fragment reads its article under the article_item key; that article's id goes into
        // the sent comment.
        args.putParcelable("article_item", new Gson().fromJson("{\"_Id\":\"article-7\"}", ArticleItem.class));
        comments.setArguments(args);
        Host host = show(comments);
        ListView list = host.findViewById(R.id.carbon_list_view);
        assertEquals(2, list.getAdapter().getCount());
        // Child 1 is the second comment.
        View row = list.getChildAt(1);
        assertEquals("Second!", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        // Username and date both bind to text1; the date is bound last, so text1 shows today and
        // not Reader.
        assertEquals("today", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

        host.findViewById(R.id.carbon_comment_write_fab).performClick();
        // Lets the dialog's fragment commit run, so the dialog can be found by its tag.
        idle();
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(CarbonWriteCommentDialogFragment.TAG);
        View form = dialog.getView();
        EditText username = form.findViewById(R.id.carbon_write_comment_username);
        EditText comment = form.findViewById(R.id.carbon_write_comment);
        // Sending with both fields empty marks each one as required and sends nothing.
        form.findViewById(R.id.carbon_write_comment_send).performClick();
        assertEquals("This field is required.", comment.getError().toString());
        assertEquals("This field is required.", username.getError().toString());
        assertNull(comments.sent);

        username.setText("Ayse");
        comment.setText("Nice one");
        form.findViewById(R.id.carbon_write_comment_send).performClick();
        // Lets the dialog's dismissal run before checking that it is gone.
        idle();
        assertEquals("article-7", comments.sent.getArticleId());
        assertEquals("Ayse", comments.sent.getUsername());
        assertEquals("Nice one", comments.sent.getComment());
        // A sent comment closes the dialog.
        assertNull(host.getSupportFragmentManager().findFragmentByTag(CarbonWriteCommentDialogFragment.TAG));
    }

    @Test
    public void withWritingDisabledTheWriteButtonIsHidden() {
        Comments comments = new Comments();
        comments.writable = false;
        assertEquals(View.GONE, show(comments).findViewById(R.id.carbon_comment_write_fab).getVisibility());
    }

    public static final class Comments extends CarbonCommentFragment<Adapter, Comment> {
        CarbonSendComment sent;
        boolean writable = true;

        @Override protected boolean isWriteCommentEnabled() {
            return writable;
        }

        @Override protected void fetchItems(int pageNumber) {
            ArrayList<Comment> items = new ArrayList<>();
            items.add(new Comment("First"));
            items.add(new Comment("Second!"));
            // Delivered through the main looper, like a network reply, and not during fetchItems
            // itself.
            Observable.just(items).observeOn(AndroidSchedulers.mainThread()).subscribe(itemListSubscriber());
        }

        @Override protected Adapter createListAdapter(ArrayList<Comment> items) {
            return new Adapter(getContext(), items);
        }

        @Override protected void onSendCommentClicked(CarbonSendComment sendComment) {
            // Keeps the comment instead of sending it, so the test can read it.
            sent = sendComment;
        }
    }

    /** Rows of two lines: the comment below, its date (bound after the name, in the same line) above. */
    public static final class Adapter extends CarbonCommentAdapter<Comment> {
        Adapter(Context context, ArrayList<Comment> comments) {
            super(context, comments);
        }

        @Override protected CustomCommentItem getCustomCommentItem() {
            // simple_list_item_2 has text1 above text2, so the comment goes on the lower line.
            return new CustomCommentItemBuilder().layout(android.R.layout.simple_list_item_2)
                    .username(android.R.id.text1).comment(android.R.id.text2).date(android.R.id.text1).build();
        }
    }

    public static final class Comment implements CarbonCommentInterface {
        private final String text;

        Comment(String text) {
            this.text = text;
        }

        @Override public String getUsername() {
            return "Reader";
        }

        @Override public String getDate() {
            return "today";
        }

        @Override public String getComment() {
            return text;
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(Parcel dest, int flags) {
        }
    }
}
