/*
 * Keeps system control rows, found by their key or by CNPJ, along with each row's last sync date.
 * getInstance builds the shared instance once. On later calls it calls getWritableDatabase from
 * GenericDao on that instance before returning it. The sync date can be set for one row or blanked
 * for all rows, and rows lacking a CNPJ or company name can be purged.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.ControleSistema;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ControleSistemaDao extends GenericDao<ControleSistema> {

	private static ControleSistemaDao INSTANCE;

	/**
	 * Public, so instances can also be built apart from the shared one getInstance returns.
	 */
	public ControleSistemaDao(Context context) throws SQLException {
        super(context, ControleSistema.class);
	}

	/**
	 * Synchronized; the first caller's context is the one kept.
	 */
	public static synchronized ControleSistemaDao getInstance(Context context) throws SQLException {
		if(INSTANCE==null)
			INSTANCE = new ControleSistemaDao(context);
		else
			INSTANCE.getWritableDatabase();

		return INSTANCE;
	}

    /**
     * Lists rows with this idCONTROLE_SISTEMA and re-reads each by id, keeping the last. An empty
     * ControleSistema comes back when none match or on error.
     */
    public ControleSistema getControleSistema(String idControleSistema) {
		List<ControleSistema> list = new ArrayList<ControleSistema>();
		ControleSistema controleSistema = new ControleSistema();
		try {
            QueryBuilder<ControleSistema, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where()
				    .eq("idCONTROLE_SISTEMA", idControleSistema);

			list = dao.query(queryBuilder.prepare());
			for(int i = 0; i<list.size(); i++) {
                controleSistema = dao.queryForId(list.get(i).getIdControleSistema());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return controleSistema;
	}

    /**
     * Same lookup keyed on CNPJ; if several rows share the CNPJ, the last one listed is returned.
     */
    public ControleSistema getControleSistemaByCnpj(String cnpj) {
        List<ControleSistema> list = new ArrayList<ControleSistema>();
        ControleSistema controleSistema = new ControleSistema();
        try {
            QueryBuilder<ControleSistema, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where()
                    .eq("CNPJ", cnpj);

            list = dao.query(queryBuilder.prepare());
            for(int i = 0; i<list.size(); i++) {
                controleSistema = dao.queryForId(list.get(i).getIdControleSistema());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return controleSistema;
    }

    /**
     * Writes only DATA_ULTIMA_SINC, on the row whose key equals id.
     */
    public void UpdateDataSinc(int id, ControleSistema controleSistema) {
        try {
            UpdateBuilder<ControleSistema, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.where().eq("idCONTROLE_SISTEMA", id);
            updateBuilder.updateColumnValue("DATA_ULTIMA_SINC", controleSistema.getDataUltimaSinc());
            updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Info","Erro ao fazer update na tabela controle sistema:"+e.getMessage());
        }
    }

    /**
     * No where clause, so every row's DATA_ULTIMA_SINC becomes an empty string.
     */
    public void CleanDataSinc() {
        try {
            UpdateBuilder<ControleSistema, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("DATA_ULTIMA_SINC", "");
            updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Info","Erro ao fazer update na tabela controle sistema:"+e.getMessage());
        }
    }

    /**
     * Removes rows where either CNPJ or NOME_EMPRESA equals an empty string; SQL eq does not match
     * NULL values, so rows holding NULL stay.
     */
    public void deleteEmptyControleSistema(){
        try{
            DeleteBuilder<ControleSistema, Integer> deleteBuilder = dao.deleteBuilder();

            deleteBuilder.where().eq("CNPJ", "").or().eq("NOME_EMPRESA", "");

            deleteBuilder.delete();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
