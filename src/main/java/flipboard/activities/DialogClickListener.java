package flipboard.activities;

import android.view.View;

import c.d.d.d.a.b_2;

class DialogClickListener implements View.OnClickListener {
    final AuthenticatorFragment fragment;

    DialogClickListener(AuthenticatorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // A new instance is made on every click, from the fragment's current host.
        b_2 dialog = new b_2(fragment.s());
        dialog.b();
    }
}
