package com.mellavex.tools;

public interface RecyclerViewItemClick {
    void onClick(int position);
}
