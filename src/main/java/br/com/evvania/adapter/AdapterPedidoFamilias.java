/*
 * Lists the product families of an order, showing delivery date, total value and piece count for
 * each. A preference string given at construction picks, for all rows at once, either a date-only
 * layout or the full layout with the family name. Binding then fills the matching fields from the
 * FamiliaTemp at each position, formatting the value as currency.
 */
package br.com.evvania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evvania.models.FamiliaTemp;
import br.com.evvania.sidimobile.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AdapterPedidoFamilias extends RecyclerView.Adapter<AdapterPedidoFamilias.ViewHolderFamilia> {
    /**
     * Public and not copied, so code outside can replace or edit the rows; the RecyclerView only
     * sees changes after a notify call.
     */
    public ArrayList<FamiliaTemp> arrayList;
    private DecimalFormat decimal;
    private Context mContext;
    public String prefFamilia;

    public class ViewHolderFamilia extends RecyclerView.ViewHolder {
        @BindView(R.id.itemRowPedidoFamiliaTxtDataEntrega)
        AppCompatTextView txtDataEntrega;
        @BindView(R.id.itemRowPedidoFamiliaTxtNomeFamilia)
        AppCompatTextView txtNomeFamilia;
        @BindView(R.id.itemRowPedidoFamiliaTxtQtePecas)
        AppCompatTextView txtQtePecas;
        @BindView(R.id.itemRowpedidofamiliatxtValor)
        AppCompatTextView txtValor;

        public ViewHolderFamilia(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    public AdapterPedidoFamilias(Context context, ArrayList<FamiliaTemp> arrayList, String pref) {
        this.mContext = context;
        this.arrayList = arrayList;
        // Pattern "#,##0.00" always shows two decimals and groups thousands, so 1234.5 becomes
        // "1,234.50" with the default locale's symbols, or "1.234,50" under a Brazilian locale.
        this.decimal = new DecimalFormat("#,##0.00");
        this.prefFamilia = pref;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public ViewHolderFamilia onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // viewType is ignored; the preference alone decides the layout. Since the holder binds all
        // four views as required, the date layout must still contain the family-name id, or
        // binding fails.
        if (this.prefFamilia.equalsIgnoreCase("1")) {
            v = layoutInflater.inflate(R.layout.item_row_pedido_familias_data, parent, false);
            return new ViewHolderFamilia(v);
        }
        v = layoutInflater.inflate(R.layout.item_row_pedido_familias, parent, false);
        return new ViewHolderFamilia(v);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(final ViewHolderFamilia holder, int position) {
        FamiliaTemp temp = this.arrayList.get(position);
        // The same preference test as onCreateViewHolder keeps binding in step with the inflated
        // layout: in mode "1" the name view exists but is never written.
        if (this.prefFamilia.equalsIgnoreCase("1")) {
            // A null entry writes nothing, leaving whatever text the holder already had.
            if (temp != null) {
                holder.txtDataEntrega.setText(temp.getData());
                holder.txtValor.setText("R$ " + this.decimal.format(temp.getValor()));
                holder.txtQtePecas.setText(temp.getQtePecas() + " Peças no pedido");
                return;
            }
            return;
        }
        if (temp != null) {
            holder.txtNomeFamilia.setText(temp.getNome());
            holder.txtDataEntrega.setText(temp.getData());
            holder.txtValor.setText("R$ " + this.decimal.format(temp.getValor()));
            holder.txtQtePecas.setText(temp.getQtePecas() + " Peças no pedido");
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        // Returns zero for a null list, so a null adapter shows an empty list.
        ArrayList<FamiliaTemp> arrayList = this.arrayList;
        if (arrayList != null) {
            return arrayList.size();
        }
        return 0;
    }
}
