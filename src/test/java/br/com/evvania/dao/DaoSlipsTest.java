/*
 * Checks that the update methods of CondicaoPagamentoDao and PedidoItemGradeDao write to the row
 * whose id they are given. Each case inserts a row, posts new values for that id and reads the row
 * back by id.
 */
package br.com.evvania.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import br.com.evvania.models.database.CondicaoPagamento;
import br.com.evvania.models.database.ControleSistema;
import br.com.evvania.models.database.PedidoItemGrade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoSlipsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void atualizacoesGravamNaLinhaPedida() throws Exception {
        ControleSistema empresa = new ControleSistema();
        ControleSistemaDao.getInstance(ctx).insert(empresa);
        String idEmp = String.valueOf(empresa.getIdControleSistema());

        CondicaoPagamentoDao condicoes = CondicaoPagamentoDao.getInstance(ctx);
        CondicaoPagamento condicao = new CondicaoPagamento(0, 2, "30 DIAS", null, 0.0, empresa);
        condicoes.insert(condicao);
        // The replacement object carries id 0, so the new description can reach the inserted row
        // only through the id argument.
        condicoes.PostCondicaoPagamento(condicao.getIdCondicaoPagamento(),
                new CondicaoPagamento(0, 2, "30/60 DIAS", null, 500.0, empresa), idEmp);
        assertEquals("30/60 DIAS", condicoes.getById(condicao.getIdCondicaoPagamento()).getDescricao());

        PedidoItemGradeDao grades = PedidoItemGradeDao.getInstance(ctx);
        PedidoItemGrade grade = new PedidoItemGrade();
        grade.setQtePedida(2);
        grades.insert(grade);
        // The same object, now holding 5, is posted for its own id. Reading back 5 rather than 2
        // shows the update reached the stored row.
        grade.setQtePedida(5);
        grades.PostPedidoItemGrade(grade.getIdPedidoItemGrade(), grade);
        assertEquals(5, grades.getById(grade.getIdPedidoItemGrade()).getQtePedida());
    }
}
