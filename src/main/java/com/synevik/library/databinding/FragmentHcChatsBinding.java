// Written by hand in the form of the view binding generated for layout/fragment_hc_chats.xml.
package com.synevik.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.synevik.library.R;
import com.synevik.library.utils.views.card.HcCardView;
import com.synevik.library.utils.views.kb_toolbar.HcToolbarSimple;
import com.synevik.library.utils.views.placeholder.HcPlaceholderView;

/**
 * Holds the views of the chats screen layout, each looked up once by id from the LinearLayout root
 * so callers reach them as plain fields.
 */
public final class FragmentHcChatsBinding {
  private final LinearLayout rootView;
  public final FrameLayout chatsContainer;
  public final RecyclerView chatsList;
  public final TextView conversationLimitView;
  public final HcCardView createChatButtonContainer;
  public final ImageView createChatIcon;
  public final TextView createChatText;
  public final TextView newChatsIndicator;
  public final HcPlaceholderView placeholder;
  public final HcToolbarSimple toolbar;

  /**
   * Each lookup searches the whole tree under the root; an id missing from the layout leaves its
   * field null here rather than failing.
   */
  private FragmentHcChatsBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.chatsContainer = rootView.findViewById(R.id.chatsContainer);
    this.chatsList = rootView.findViewById(R.id.chatsList);
    this.conversationLimitView = rootView.findViewById(R.id.conversationLimitView);
    this.createChatButtonContainer = rootView.findViewById(R.id.createChatButtonContainer);
    this.createChatIcon = rootView.findViewById(R.id.createChatIcon);
    this.createChatText = rootView.findViewById(R.id.createChatText);
    this.newChatsIndicator = rootView.findViewById(R.id.newChatsIndicator);
    this.placeholder = rootView.findViewById(R.id.placeholder);
    this.toolbar = rootView.findViewById(R.id.toolbar);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentHcChatsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching and adding the view by hand keeps the inflated root as the
    // return value; inflating with attach set would return the parent, which bind could not use as
    // the root.
    View root = inflater.inflate(R.layout.fragment_hc_chats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentHcChatsBinding bind(View rootView) {
    // The cast requires the layout's root to be a LinearLayout; any other root throws a
    // ClassCastException.
    return new FragmentHcChatsBinding((LinearLayout) rootView);
  }
}
