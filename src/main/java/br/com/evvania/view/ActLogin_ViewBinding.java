/*
 * Binds the login screen's toolbar, user and password inputs, connection label and login button
 * from a root view into an ActLogin instance, and clears them again on unbind. The activity-only
 * constructor searches the window decor view. Construction fails with an exception if any id is
 * missing or has another widget type, and unbind throws if called twice.
 */
package br.com.evvania.view;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import br.com.evvania.sidimobile.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public class ActLogin_ViewBinding implements Unbinder {
  private ActLogin target;

  public ActLogin_ViewBinding(ActLogin target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActLogin_ViewBinding(ActLogin target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.txtUsuario = Utils.findRequiredViewAsType(source, R.id.actLoginTxtUsuario, "field 'txtUsuario'", TextInputEditText.class);
    target.txtSenha = Utils.findRequiredViewAsType(source, R.id.actLoginTxtSenha, "field 'txtSenha'", TextInputEditText.class);
    target.lblConexao = Utils.findRequiredViewAsType(source, R.id.lblConexao, "field 'lblConexao'", AppCompatTextView.class);
    target.btnAcessar = Utils.findRequiredViewAsType(source, R.id.actLoginBtnLogin, "field 'btnAcessar'", MaterialButton.class);
  }

  @Override
  public void unbind() {
    ActLogin target = this.target;
    // A null target means this binding was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.txtUsuario = null;
    target.txtSenha = null;
    target.lblConexao = null;
    target.btnAcessar = null;
  }
}
