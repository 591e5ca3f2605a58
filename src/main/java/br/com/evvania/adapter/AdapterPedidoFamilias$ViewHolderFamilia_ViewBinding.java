/*
 * Connects the four text views of a family row holder to their ids in the inflated row, and later
 * clears those references. The constructor does all the lookups at once and unbind releases them,
 * so unbind is meant to run once after construction.
 */
package br.com.evvania.adapter;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import br.com.evvania.sidimobile.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AdapterPedidoFamilias$ViewHolderFamilia_ViewBinding implements Unbinder {
    private AdapterPedidoFamilias.ViewHolderFamilia target;

    public AdapterPedidoFamilias$ViewHolderFamilia_ViewBinding(AdapterPedidoFamilias.ViewHolderFamilia target, View source) {
        this.target = target;
        // Each lookup is required: if a row layout lacks one of these ids, or the view there is
        // not an AppCompatTextView, the constructor throws, and the quoted field name appears in
        // that error.
        target.txtNomeFamilia = (AppCompatTextView) Utils.findRequiredViewAsType(source, R.id.itemRowPedidoFamiliaTxtNomeFamilia, "field 'txtNomeFamilia'", AppCompatTextView.class);
        target.txtDataEntrega = (AppCompatTextView) Utils.findRequiredViewAsType(source, R.id.itemRowPedidoFamiliaTxtDataEntrega, "field 'txtDataEntrega'", AppCompatTextView.class);
        target.txtValor = (AppCompatTextView) Utils.findRequiredViewAsType(source, R.id.itemRowpedidofamiliatxtValor, "field 'txtValor'", AppCompatTextView.class);
        target.txtQtePecas = (AppCompatTextView) Utils.findRequiredViewAsType(source, R.id.itemRowPedidoFamiliaTxtQtePecas, "field 'txtQtePecas'", AppCompatTextView.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        AdapterPedidoFamilias.ViewHolderFamilia viewHolderFamilia = this.target;
        // Clearing target first makes a second unbind hit the exception below instead of nulling
        // fields twice.
        if (viewHolderFamilia != null) {
            this.target = null;
            viewHolderFamilia.txtNomeFamilia = null;
            viewHolderFamilia.txtDataEntrega = null;
            viewHolderFamilia.txtValor = null;
            viewHolderFamilia.txtQtePecas = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
