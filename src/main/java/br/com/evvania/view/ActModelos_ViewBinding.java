/*
 * Looks up eight text views in a view tree by resource id and stores each in the matching field of
 * an ActModelos screen, then clears those fields again on unbind. The one-argument constructor
 * searches the activity window's decor view, so it must run after the content view is set. A
 * binding serves one cycle: once unbind runs, the stored target is null and a second call throws.
 */
package br.com.evvania.view;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import br.com.evvania.sidimobile.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ActModelos_ViewBinding implements Unbinder {
  private ActModelos target;

  public ActModelos_ViewBinding(ActModelos target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup is required: if an id is absent from source, or the view found is not an
   * AppCompatTextView, the library call throws an exception whose message names the field from the
   * description string. The layout and these fields must therefore change together.
   */
  public ActModelos_ViewBinding(ActModelos target, View source) {
    this.target = target;

    target.txtInfoCodigo = Utils.findRequiredViewAsType(source, R.id.actModelosInfoTxtCodigo, "field 'txtInfoCodigo'", AppCompatTextView.class);
    target.txtInfoReferencia = Utils.findRequiredViewAsType(source, R.id.actModelosInfoTxtReferencia, "field 'txtInfoReferencia'", AppCompatTextView.class);
    target.txtInfoDescricao = Utils.findRequiredViewAsType(source, R.id.actModelosInfoTxtDescricao, "field 'txtInfoDescricao'", AppCompatTextView.class);
    target.txtInfoMarca = Utils.findRequiredViewAsType(source, R.id.actModelosInfoTxtMarca, "field 'txtInfoMarca'", AppCompatTextView.class);
    target.txtInfoCor = Utils.findRequiredViewAsType(source, R.id.actModelosInfoTxtCor, "field 'txtInfoCor'", AppCompatTextView.class);
    target.txtInfoGrade = Utils.findRequiredViewAsType(source, R.id.actModelosInfoTxtGrade, "field 'txtInfoGrade'", AppCompatTextView.class);
    target.txtInfoPrecoUnit = Utils.findRequiredViewAsType(source, R.id.actModelosInfoTxtPrecoUnit, "field 'txtInfoPrecoUnit'", AppCompatTextView.class);
    target.txtFamilia = Utils.findRequiredViewAsType(source, R.id.actModelosInfoTxtFamilia, "field 'txtFamilia'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    ActModelos target = this.target;
    // Clearing this.target before nulling the views makes this guard reject any repeated call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtInfoCodigo = null;
    target.txtInfoReferencia = null;
    target.txtInfoDescricao = null;
    target.txtInfoMarca = null;
    target.txtInfoCor = null;
    target.txtInfoGrade = null;
    target.txtInfoPrecoUnit = null;
    target.txtFamilia = null;
  }
}
