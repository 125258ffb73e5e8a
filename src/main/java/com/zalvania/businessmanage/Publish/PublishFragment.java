package com.zalvania.businessmanage.Publish;

import androidx.fragment.app.Fragment;

// 发布 (MainActivity only adds and hides it)
public class PublishFragment extends Fragment {
}
