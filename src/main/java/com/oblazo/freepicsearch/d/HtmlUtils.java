/*
 * Turns text into a TextView's content with tappable links. wrapParagraphs makes each line a div.
 * Html.fromHtml parses the markup, and each URLSpan is swapped for a ClickableSpan over the same
 * range. That span opens the link with an ACTION_VIEW intent from AppState's current screen.
 * LinkMovementMethod is set last so taps reach those spans.
 */
package com.oblazo.freepicsearch.d;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.oblazo.freepicsearch.b.AppState;

public class HtmlUtils {
    public static String wrapParagraphs(String text) {
        // For example, "a\nb" becomes "<div>a</div><div>b</div>", and a trailing newline yields a
        // final empty div.
        text = text.replace("\n", "</div><div>");
        return "<div>" + text + "</div>";
    }

    public static void setHtmlText(TextView view, String html) {
        setLinkedText(view, html);
    }

    private static void setLinkedText(TextView view, String html) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // The spans are read from the mutable builder copy, because setSpan and removeSpan must
        // act on that same text.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);

        for (URLSpan span : urls) {
            makeLinksClickable(strBuilder, span);
        }
        view.setText(strBuilder);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void makeLinksClickable(SpannableStringBuilder strBuilder, final URLSpan urlSpan) {
        int start = strBuilder.getSpanStart(urlSpan);
        int end = strBuilder.getSpanEnd(urlSpan);
        // Start, end and flags are read before the old span is removed, so the new span covers
        // exactly the old link text with the same flags.
        int flags = strBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The screen is read from AppState at tap time, not when the span is built.
                AppState.getScreen().startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(urlSpan.getURL())));
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        // Removing the URLSpan leaves only the new span on that range, so LinkMovementMethod runs
        // this onClick for a tap.
        strBuilder.removeSpan(urlSpan);
    }
}
