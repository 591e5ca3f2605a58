/*
 * Finds fourteen views of the order screen by resource id, casts each to the widget type its field
 * expects, and stores it in the matching ActPedido field. All lookups happen at once in the
 * constructor. The one-argument form searches the window's decor view, so it must run after the
 * activity's content view is set. unbind later nulls every one of those fields so the views can be
 * released, and it works only once per binding.
 */
package br.com.evvania.view;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evvania.sidimobile.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ActPedido_ViewBinding implements Unbinder {
  private ActPedido target;

  public ActPedido_ViewBinding(ActPedido target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * source is the root searched for every id. Passing a detached or partial view makes any absent
   * id fail at once, with the field named in the exception message.
   */
  public ActPedido_ViewBinding(ActPedido target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.actPedidoToolbar, "field 'mToolbar'", Toolbar.class);
    target.lblAddCliente = Utils.findRequiredViewAsType(source, R.id.lblAddCliente, "field 'lblAddCliente'", AppCompatTextView.class);
    target.imgEditCliente = Utils.findRequiredViewAsType(source, R.id.imgEditCliente, "field 'imgEditCliente'", AppCompatImageView.class);
    target.txtQuantidade = Utils.findRequiredViewAsType(source, R.id.txtQuantidade, "field 'txtQuantidade'", AppCompatTextView.class);
    // This id and the next carry the actPedidoByRepr_ prefix rather than actPedido. They are still
    // searched in the same source tree, so whichever layout is inflated must contain them.
    target.txtValorTotal = Utils.findRequiredViewAsType(source, R.id.actPedidoByRepr_txtValorTotal, "field 'txtValorTotal'", AppCompatTextView.class);
    target.txtSituacao = Utils.findRequiredViewAsType(source, R.id.actPedidoByRepr_txtSituacao, "field 'txtSituacao'", AppCompatTextView.class);
    target.btnDataEntrega = Utils.findRequiredViewAsType(source, R.id.btnDataEntrega, "field 'btnDataEntrega'", MaterialButton.class);
    target.btnPagamento = Utils.findRequiredViewAsType(source, R.id.btnPagamento, "field 'btnPagamento'", MaterialButton.class);
    target.btnTabelaPreco = Utils.findRequiredViewAsType(source, R.id.btnTabelaPreco, "field 'btnTabelaPreco'", MaterialButton.class);
    target.btnFrete = Utils.findRequiredViewAsType(source, R.id.btnFrete, "field 'btnFrete'", MaterialButton.class);
    target.btnObservacoes = Utils.findRequiredViewAsType(source, R.id.btnObservacoes, "field 'btnObservacoes'", MaterialButton.class);
    target.rvProdutos = Utils.findRequiredViewAsType(source, R.id.rvProdutos, "field 'rvProdutos'", RecyclerView.class);
    target.fabAddProduto = Utils.findRequiredViewAsType(source, R.id.fabAddProduto, "field 'fabAddProduto'", FloatingActionButton.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.actPedidoCoordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
  }

  @Override
  public void unbind() {
    // Copying target into a local before clearing the field lets the method null every view
    // through it while the instance already reads as unbound. A second call finds null and throws.
    ActPedido target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.lblAddCliente = null;
    target.imgEditCliente = null;
    target.txtQuantidade = null;
    target.txtValorTotal = null;
    target.txtSituacao = null;
    target.btnDataEntrega = null;
    target.btnPagamento = null;
    target.btnTabelaPreco = null;
    target.btnFrete = null;
    target.btnObservacoes = null;
    target.rvProdutos = null;
    target.fabAddProduto = null;
    target.coordinatorLayout = null;
  }
}
