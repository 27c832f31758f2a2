/*
 * Shows the forgot_password layout and makes its back icon act like the system back press on the
 * host activity.
 */
package zenrilix.app.com.zenrilix.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import zenrilix.app.com.zenrilix.R;

public class ForgotPassword extends Fragment {
    public static final String TAG = "ForgotPassword";

    @Override
    public void onStart() {
        super.onStart();

    }

    public static Fragment newInstance() {

        return new ForgotPassword();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView backI = (ImageView)view.findViewById(R.id.back);
        backI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click can arrive after the fragment is detached, and in that case it is
                // ignored.
                if(getActivity() != null){
                    getActivity().onBackPressed();
                }

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forgot_password, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
