/*
 * Looks up each widget of the supplier screen in a root view by resource id and stores it in the
 * matching field of an ActFornecedor instance, then releases those fields on request. The
 * one-argument constructor passes the activity's window decor view as the root to the two-argument
 * one, which does every lookup at once. unbind reverses the lookups and may be called only once
 * per binding object. Lookups must happen after the activity's layout has been set, or the
 * required views are absent and construction fails.
 */
package br.com.evvania.view;

import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evvania.sidimobile.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Implements ButterKnife's Unbinder so the caller can keep this object and release the view
 * references when the screen is torn down.
 */
public class ActFornecedor_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled. unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private ActFornecedor target;

  /**
   * Uses the decor view so ids are searched across the whole window hierarchy rather than a single
   * sub-tree.
   */
  public ActFornecedor_ViewBinding(ActFornecedor target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws if the id is not found under source or the view found is not of the
   * requested class, and the quoted field name appears in that error. A failure partway through
   * leaves the earlier fields already assigned.
   */
  public ActFornecedor_ViewBinding(ActFornecedor target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.txtCodigo = Utils.findRequiredViewAsType(source, R.id.forn_edt_txt_codigo, "field 'txtCodigo'", TextInputEditText.class);
    target.txtRazaoSocial = Utils.findRequiredViewAsType(source, R.id.forn_edt_txt_razao_social, "field 'txtRazaoSocial'", TextInputEditText.class);
    target.txtNomeFantasia = Utils.findRequiredViewAsType(source, R.id.forn_edt_txt_nome_fantasia, "field 'txtNomeFantasia'", TextInputEditText.class);
    target.txtCgc = Utils.findRequiredViewAsType(source, R.id.forn_edt_txt_cgc, "field 'txtCgc'", TextInputEditText.class);
    target.txtInscEstadual = Utils.findRequiredViewAsType(source, R.id.forn_edt_txt_insc_estadual, "field 'txtInscEstadual'", TextInputEditText.class);
    target.txtFone1 = Utils.findRequiredViewAsType(source, R.id.forn_edt_txt_fone_comercial, "field 'txtFone1'", TextInputEditText.class);
    target.txtFone2 = Utils.findRequiredViewAsType(source, R.id.forn_edt_txt_fone_celular, "field 'txtFone2'", TextInputEditText.class);
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.forn_edt_txt_email, "field 'txtEmail'", TextInputEditText.class);
    target.txtEndereco = Utils.findRequiredViewAsType(source, R.id.forn_edt_txt_rua, "field 'txtEndereco'", TextInputEditText.class);
    target.txtBairro = Utils.findRequiredViewAsType(source, R.id.forn_edt_txt_bairro, "field 'txtBairro'", TextInputEditText.class);
    target.txtCep = Utils.findRequiredViewAsType(source, R.id.forn_edt_txt_cep, "field 'txtCep'", TextInputEditText.class);
    target.txtObs = Utils.findRequiredViewAsType(source, R.id.forn_edt_txt_obs, "field 'txtObs'", TextInputEditText.class);
    target.txtUf = Utils.findRequiredViewAsType(source, R.id.forn_edt_txt_uf, "field 'txtUf'", TextInputEditText.class);
    // The city field is an auto-complete text view, not a text input like the delivery city
    // further down, so the layout must declare that widget type for this id.
    target.txtCidade = Utils.findRequiredViewAsType(source, R.id.forn_edt_txt_cidade, "field 'txtCidade'", AppCompatAutoCompleteTextView.class);
    target.txtContato = Utils.findRequiredViewAsType(source, R.id.forn_edt_txt_nome_contato, "field 'txtContato'", TextInputEditText.class);
    target.txtEnderecoEntrega = Utils.findRequiredViewAsType(source, R.id.forn_edt_txt_rua_entrega, "field 'txtEnderecoEntrega'", TextInputEditText.class);
    target.txtBairroEntrega = Utils.findRequiredViewAsType(source, R.id.forn_edt_txt_bairro_entrega, "field 'txtBairroEntrega'", TextInputEditText.class);
    target.txtCidadeEntrega = Utils.findRequiredViewAsType(source, R.id.forn_edt_txt_cidade_entrega, "field 'txtCidadeEntrega'", TextInputEditText.class);
    target.txtCepEntrega = Utils.findRequiredViewAsType(source, R.id.forn_edt_txt_cep_entrega, "field 'txtCepEntrega'", TextInputEditText.class);
    target.txtUfEntrega = Utils.findRequiredViewAsType(source, R.id.forn_edt_txt_uf_entrega, "field 'txtUfEntrega'", TextInputEditText.class);
    target.txtTipoIe = Utils.findRequiredViewAsType(source, R.id.forn_edt_txt_tipo_ie, "field 'txtTipoIe'", TextInputEditText.class);
    // The partner list, its add label and its add image button are bound here. No listeners are
    // attached to them by this binding.
    target.rvSocios = Utils.findRequiredViewAsType(source, R.id.rvSocios, "field 'rvSocios'", RecyclerView.class);
    target.btnAdicionarSocios = Utils.findRequiredViewAsType(source, R.id.btnAdicionarSocios, "field 'btnAdicionarSocios'", AppCompatTextView.class);
    target.imgAdicionarSocios = Utils.findRequiredViewAsType(source, R.id.imgAdicionarSocios, "field 'imgAdicionarSocios'", AppCompatImageButton.class);
  }

  @Override
  public void unbind() {
    ActFornecedor target = this.target;
    // Guards against double release: the first call nulls target, so a repeated call throws
    // instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every view field lets the activity's views be collected even if the activity
    // outlives its window. Any later use of these fields in the activity sees null.
    target.mToolbar = null;
    target.txtCodigo = null;
    target.txtRazaoSocial = null;
    target.txtNomeFantasia = null;
    target.txtCgc = null;
    target.txtInscEstadual = null;
    target.txtFone1 = null;
    target.txtFone2 = null;
    target.txtEmail = null;
    target.txtEndereco = null;
    target.txtBairro = null;
    target.txtCep = null;
    target.txtObs = null;
    target.txtUf = null;
    target.txtCidade = null;
    target.txtContato = null;
    target.txtEnderecoEntrega = null;
    target.txtBairroEntrega = null;
    target.txtCidadeEntrega = null;
    target.txtCepEntrega = null;
    target.txtUfEntrega = null;
    target.txtTipoIe = null;
    target.rvSocios = null;
    target.btnAdicionarSocios = null;
    target.imgAdicionarSocios = null;
  }
}
