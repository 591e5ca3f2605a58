/*
 * Shows an order item's grade (size) breakdown as a list of read-only text fields. The
 * RecyclerView calls onCreateViewHolder to inflate one row per item, then onBindViewHolder fills
 * it, choosing the label source from the special-grade preference passed to the constructor.
 */
package br.com.evvania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.evvania.models.apiResponse.PedidoItemGradeDetail;
import br.com.evvania.sidimobile.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public class AdapterPedidoDetalheGrade extends RecyclerView.Adapter<AdapterPedidoDetalheGrade.ViewHolderGrade> {
    private final ArrayList<PedidoItemGradeDetail> arrayList;
    private Context mContext;
    String mPrefGradeEspecial;

    public class ViewHolderGrade extends RecyclerView.ViewHolder {
        public TextInputEditText editText;
        public TextInputLayout inputLayout;

        public ViewHolderGrade(View v) {
            super(v);
            this.editText = (TextInputEditText) v.findViewById(R.id.itemRowPedidoItemGradeEdtText);
            this.inputLayout = (TextInputLayout) v.findViewById(R.id.itemRowPedidoItemGradeTxtInputLayout);
            // Both the field and its layout are disabled when the row is created, so every row is
            // display-only and binding never has to toggle them.
            this.editText.setEnabled(false);
            this.inputLayout.setEnabled(false);
        }
    }

    public AdapterPedidoDetalheGrade(Context mContext, List<PedidoItemGradeDetail> arrayList, String prefGradeEspecial) {
        this.mContext = mContext;
        this.mPrefGradeEspecial = prefGradeEspecial;
        // The list is cast, not copied, so the caller must pass an ArrayList or construction
        // throws ClassCastException; later changes the caller makes to that list show up here
        // after a notify call.
        this.arrayList = (ArrayList) arrayList;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public ViewHolderGrade onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_pedido_item_grade, parent, false);
        return new ViewHolderGrade(v);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(ViewHolderGrade holder, int position) {
        PedidoItemGradeDetail gradeDetail = this.arrayList.get(position);
        // Only the exact flag "S" (any case) selects the special-grade label; any other value
        // falls back to the shoe size, and a null preference throws here on the first bind.
        if (this.mPrefGradeEspecial.equalsIgnoreCase("S")) {
            holder.inputLayout.setHint(gradeDetail.getGradeEspecial());
        } else {
            holder.inputLayout.setHint(gradeDetail.getTamanhoCalcado());
        }
        // The parentheses make the sum happen before joining with the empty string, so numeric
        // quantities 3 and 2 display as "5", not "32".
        holder.editText.setText("" + (gradeDetail.getQtePedida() + gradeDetail.getQteEntregue()));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        ArrayList<PedidoItemGradeDetail> arrayList = this.arrayList;
        // A null list reports zero rows, so onBindViewHolder is never reached with a null list.
        if (arrayList != null) {
            return arrayList.size();
        }
        return 0;
    }
}
