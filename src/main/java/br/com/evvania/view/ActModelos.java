/*
 * Shows the details of one product model: a carousel of photos for the selected color version,
 * text fields with code, line, description, color, brand, grade, price and family, and a
 * horizontal strip of color versions. onCreate reads the model ids from the intent, loads
 * preferences and the company control record, and finds the views. It then fetches the model and
 * its version list through two tasks, waiting for each result. The first version drives the
 * initial photos and texts, and tapping another color rebuilds the photos, makes that version
 * current and refreshes the texts. With no versions, a dialog that cannot be cancelled closes the
 * screen.
 */
package br.com.evvania.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.models.database.ControleSistema;
import br.com.evvania.models.database.FichaTecnicaHD;
import br.com.evvania.models.database.Modelos;
import br.com.evvania.sidimobile.R;
import br.com.evvania.task.RecuperarFichaTecnicaHd;
import br.com.evvania.task.RecuperarModelo;
import br.com.evvania.task.TaskIsTablet;
import br.com.evvania.view.itempedido.adapters.AdapterCores;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class ActModelos extends AppCompatActivity {

    // ButterKnife
    @BindView(R.id.actModelosInfoTxtCodigo)
    AppCompatTextView txtInfoCodigo;
    @BindView(R.id.actModelosInfoTxtCor)
    AppCompatTextView txtInfoCor;
    @BindView(R.id.actModelosInfoTxtDescricao)
    AppCompatTextView txtInfoDescricao;
    @BindView(R.id.actModelosInfoTxtGrade)
    AppCompatTextView txtInfoGrade;
    @BindView(R.id.actModelosInfoTxtPrecoUnit)
    AppCompatTextView txtInfoPrecoUnit;
    @BindView(R.id.actModelosInfoTxtReferencia)
    AppCompatTextView txtInfoReferencia;
    @BindView(R.id.actModelosInfoTxtMarca)
    AppCompatTextView txtInfoMarca;
    @BindView(R.id.actModelosInfoTxtFamilia)
    AppCompatTextView txtFamilia;

    // Models
    private Modelos mModelo;
    /**
     * Version currently shown. It starts as the first entry of mListVersoes and changes when a
     * color is tapped, and ReloadValues reads its name and brand.
     */
    private FichaTecnicaHD mFichaTecnicaHD;
    /**
     * All color versions of the model, in the order RecuperarFichaTecnicaHd returns them. The
     * color strip adapter also uses it as its data set.
     */
    private ArrayList<FichaTecnicaHD> mListVersoes;

    // Models Adapters
    private AdapterCores mAdapterModelosModoColecao;

    // Variaveis
    private int idModelo, countImages, codigoModelo;
    /**
     * Two fixed decimals with thousands grouping, using the default locale's separators. For
     * example, 1234.5 prints as 1,234.50 in an English locale or 1.234,50 in a Brazilian one.
     */
    private DecimalFormat decimal = new DecimalFormat("#,##0.00");
    /**
     * Photo addresses for the current version, either local file URIs or remote URLs, in page
     * order. imageList is built from it in the same order, so one carousel position indexes both.
     */
    private ArrayList<String> strUri = new ArrayList<>();
    Uri[] imageList;

    // SharedPreferences
    private SharedPreferences prefs;
    private String prefIdEmp;
    /**
     * Folder name inserted into both the local photo path and the remote photo URL. It is empty
     * when the preference is unset.
     */
    private String prefRepositorioColecao;

    // AppContexts\Instancias
    private ControleSistema mControleSistema;
    private ControleSistemaDao daoControleSistema;
    private CarouselView customCarouselView;
    private RecyclerView recyclerView;


    private String loadURL;
    private String tagOrigemChamado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_modelos);
        // Binding must follow setContentView so the annotated text fields resolve against the
        // inflated layout.
        ButterKnife.bind(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp));
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.backgroundColor)));
        }
        // Without extras the ids stay 0 and the tag stays null, and those values are still passed
        // to the model lookup.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.idModelo = extras.getInt("Modelo");
            this.codigoModelo = extras.getInt("codigoModelo");
            this.tagOrigemChamado = extras.getString("OrigemChamado");
        }
        // The order matters: preferences supply the company id and photo folder, and initViews
        // finds the list and carousel, all of which RecuperarCores uses.
        initPreferencias();
        initViews();
        RecuperarCores();
    }

    /**
     * Reads the current company id (default "0") and the collection folder, then loads the
     * company's control record through a DAO created on first use. Any failure, such as a
     * non-numeric id, is printed and leaves mControleSistema null.
     */
    private void initPreferencias() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.prefIdEmp = prefs.getString("pref_EMPRESA_ATUAL_id", "0");
        this.prefRepositorioColecao = prefs.getString("pref_key_repositorio_colecao", "");
        try {
            if (daoControleSistema == null)
                daoControleSistema = ControleSistemaDao.getInstance(this);
            this.mControleSistema = daoControleSistema.getById(Integer.parseInt(this.prefIdEmp));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs both tasks and blocks on each with get(), so the model exists before its id is used to
     * request its color versions, with a last argument of 0. A non-empty list makes its first
     * entry current, builds that entry's photos, and fills the texts and the color strip. A null
     * or empty list shows the closing dialog. If either wait is interrupted or a task throws, the
     * trace is printed and the screen stays unfilled.
     */
    private void RecuperarCores() {
        try {
            mModelo = (Modelos) new RecuperarModelo(ActModelos.this, codigoModelo, idModelo, prefIdEmp).execute().get();
            mListVersoes = (ArrayList<FichaTecnicaHD>) new RecuperarFichaTecnicaHd(ActModelos.this, mModelo.getIdModelos(), prefIdEmp, 0).execute().get();
            if (mListVersoes != null) {
                if (mListVersoes.size() > 0) {
                    mFichaTecnicaHD = mListVersoes.get(0);
                    initSlideImage(mFichaTecnicaHD.getVersao());
                    loadValues();
                } else {
                    showEmptyMessage();
                }
            } else {
                showEmptyMessage();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }


    /**
     * Back and outside touches cannot dismiss the dialog. Pressing OK dismisses it, and the
     * dismiss listener finishes the activity, returning to the previous screen.
     */
    private void showEmptyMessage() {
        new MaterialDialog.Builder(this)
                .title("Selecione outro produto")
                .content("O produto selecionado não tem nenhuma variação de cor disponível!")
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .positiveText("OK")
                .dismissListener(dialog -> finish())
                .show();
    }

    /**
     * Sets up the collapsing title behaviour, the color list layout and the carousel reference. It
     * must run before RecuperarCores, which uses recyclerView and customCarouselView.
     */
    public void initViews() {
        new TaskIsTablet();
        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // State kept per listener: whether the collapsed title is showing, and the scroll
            // range, which stays -1 until it is measured on the first callback.
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded down to minus the scroll range when
                // fully collapsed. With a range of 300, an offset of -300 sums to 0 and shows the
                // title; a later offset such as -120 hides it once and clears isShow.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle("Detalhes do produto");
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbar.setTitle(" ");
                    isShow = false;
                }
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.actModelosPrecoListCores);
        recyclerView.setHasFixedSize(true);
        // One span with horizontal orientation lays the color versions out in a single scrolling
        // row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        customCarouselView = findViewById(R.id.carouselView);
    }

    /**
     * Rebuilds the photo list for the given version and, when there are photos, installs the page
     * factory, page count and click handler on the carousel. The previous list and count are reset
     * first, so switching colors does not append to the old photos.
     */
    public void initSlideImage(int versao) {
        countImages = 0;
        loadURL = "";
        strUri.clear();
        if (mModelo != null) {
            // Usa a imagem salva no aparelho, se existir; senão, a do repositório remoto
            for (int i = 1; i < 5; i++) {
                String endereco_img = "file://" + Environment.getExternalStorageDirectory() + "/Android/data/" + this.getPackageName() + "/Files/" + prefRepositorioColecao + "/" + mModelo.getModelo() + "-" + versao + "/" + i + ".jpg";
                File myDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getApplicationContext().getPackageName() + "/Files/" + prefRepositorioColecao + "/" + mModelo.getModelo() + "-" + versao + "/" + i + ".jpg");
                if (myDir.exists()) {
                    strUri.add(endereco_img);
                    countImages++;
                } else {
                    String endereco_img_aws = getResources().getString(R.string.base_url_aws_img_colecoes) + prefRepositorioColecao + "/" + mModelo.getModelo() + "-" + versao + "/" + i + ".jpg";
                    strUri.add(endereco_img_aws);
                    countImages++;
                }
            }
        }
        // Skipped when mModelo is null, which leaves the carousel as it was.
        if (countImages > 0) {
            imageList = new Uri[strUri.size()];
            for (int i = 0; i < strUri.size(); i++) {
                imageList[i] = Uri.parse(strUri.get(i));
            }
            // Called by the carousel for each page: a URI whose path exists on disk is shown
            // directly, and anything else is fetched with Picasso.
            ViewListener viewListener = (position) -> {
                View customView = getLayoutInflater().inflate(R.layout.custom_view_carouselview, null);
                final AppCompatImageView imageView = (AppCompatImageView) customView.findViewById(R.id.imageView);
                // For a remote URL, getPath yields only the URL's path part, which normally does
                // not exist on disk, so that page takes the download branch.
                File file_img = new File(imageList[position].getPath());
                if (file_img.exists()) {
                    imageView.setImageURI(imageList[position]);
                } else {
                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            imageView.setImageBitmap(bitmap);
                            Log.i("Info", "Download efetuado com sucesso: " + String.valueOf(imageList[position]));
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            Log.i("Info", "Erro ao baixar imagem: " + String.valueOf(imageList[position]));
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    };
                    // Picasso holds Target objects only weakly, so storing it as the view tag
                    // keeps it alive until the bitmap arrives. The error drawable goes to
                    // onBitmapFailed, which only logs.
                    imageView.setTag(target);
                    Picasso.get().load(imageList[position]).error(R.drawable.img_not_found).into(target);
                }
                imageView.setAdjustViewBounds(true);
                // Indicator placement is reapplied each time a page is inflated.
                customCarouselView.setIndicatorGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                return customView;
            };
            customCarouselView.setViewListener(viewListener);
            // The page count comes from countImages, which equals strUri.size() at this point.
            customCarouselView.setPageCount(countImages);
            // Opens the full-image screen with the page's address taken from strUri, which shares
            // indexes with the carousel pages.
            customCarouselView.setImageClickListener(position -> {
                Intent itemActivity = new Intent(getApplicationContext(), ActModelosImage.class);
                Bundle itemBundle = new Bundle();
                itemBundle.putString("uri", strUri.get(position));
                itemActivity.putExtras(itemBundle);
                startActivity(itemActivity);
            });
        }
    }

    /**
     * Refreshes the text fields from mModelo and the current mFichaTecnicaHD without recreating
     * the color adapter, and is called after a color tap. Fields whose source is null or empty
     * keep the text they already had.
     */
    public void ReloadValues() {
        if (mModelo != null) {
            if (!Integer.toString(mModelo.getModelo()).equalsIgnoreCase(""))
                txtInfoCodigo.setText(mModelo.getModelo() + "");
            if (mModelo.getFkLinha() != null)
                if (!mModelo.getFkLinha().getDescricao().equalsIgnoreCase(""))
                    txtInfoReferencia.setText(mModelo.getFkLinha().getDescricao());
            if (!mModelo.getDescricao().equalsIgnoreCase(""))
                txtInfoDescricao.setText(mModelo.getDescricao());
            if (mListVersoes.get(0) != null) {
                if (!mFichaTecnicaHD.getNome().equalsIgnoreCase(""))
                    txtInfoCor.setText(mFichaTecnicaHD.getNome());
                if (mFichaTecnicaHD.getCodigoMarca() != null)
                    txtInfoMarca.setText(mFichaTecnicaHD.getCodigoMarca().getNomeMarca());
            }
            if (mModelo.getUnidadesVolume() != null)
                if (!mModelo.getUnidadesVolume().getDescricao().equalsIgnoreCase(""))
                    txtInfoGrade.setText(mModelo.getUnidadesVolume().getDescricao());
            // The price is shown with an R$ prefix and the two-decimal pattern held in decimal.
            if (!Double.toString(mModelo.getPrecoVenda()).equalsIgnoreCase(""))
                txtInfoPrecoUnit.setText("R$ " + decimal.format(mModelo.getPrecoVenda()));
            if (mModelo.getFkLinha() != null)
                if (!mModelo.getFkLinha().getNomeFamilia().equalsIgnoreCase(""))
                    txtFamilia.setText(mModelo.getFkLinha().getNomeFamilia());
        }
    }

    /**
     * Fills the text fields the same way ReloadValues does, then creates the color adapter over
     * mListVersoes and attaches it. It is called once, after the initial load.
     */
    public void loadValues() {
        if (mModelo != null) {
            if (!Integer.toString(mModelo.getModelo()).equalsIgnoreCase(""))
                txtInfoCodigo.setText(mModelo.getModelo() + "");
            if (mModelo.getFkLinha() != null)
                if (!mModelo.getFkLinha().getDescricao().equalsIgnoreCase(""))
                    txtInfoReferencia.setText(mModelo.getFkLinha().getDescricao());
            if (!mModelo.getDescricao().equalsIgnoreCase(""))
                txtInfoDescricao.setText(mModelo.getDescricao());
            if (mListVersoes.get(0) != null) {
                if (!mFichaTecnicaHD.getNome().equalsIgnoreCase(""))
                    txtInfoCor.setText(mFichaTecnicaHD.getNome());
                if (mFichaTecnicaHD.getCodigoMarca() != null)
                    txtInfoMarca.setText(mFichaTecnicaHD.getCodigoMarca().getNomeMarca());
            }
            if (mModelo.getUnidadesVolume() != null)
                if (!mModelo.getUnidadesVolume().getDescricao().equalsIgnoreCase(""))
                    txtInfoGrade.setText(mModelo.getUnidadesVolume().getDescricao());
            if (!Double.toString(mModelo.getPrecoVenda()).equalsIgnoreCase(""))
                txtInfoPrecoUnit.setText("R$ " + decimal.format(mModelo.getPrecoVenda()));
            if (mModelo.getFkLinha() != null)
                if (!mModelo.getFkLinha().getNomeFamilia().equalsIgnoreCase(""))
                    txtFamilia.setText(mModelo.getFkLinha().getNomeFamilia());
        }

        // Tap callback. The tapped version must be stored as current before ReloadValues runs,
        // because ReloadValues reads mFichaTecnicaHD, while initSlideImage only uses the version
        // number it is given.
        mAdapterModelosModoColecao = new AdapterCores(this, mListVersoes, (hd, posicao) -> {
            initSlideImage(hd.getVersao());
            setmFichaTecnicaHD(hd);

            ReloadValues();
        });


        recyclerView.setAdapter(mAdapterModelosModoColecao);
        mAdapterModelosModoColecao.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate behaves like the system back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Has the same effect as setmFichaTecnicaHD: it only replaces the current version, without
     * refreshing photos or texts.
     */
    public void UpdateMFichaTecnicaHD(FichaTecnicaHD mHd) {
        mFichaTecnicaHD = mHd;
    }

    public FichaTecnicaHD getmFichaTecnicaHD() {
        return mFichaTecnicaHD;
    }

    /**
     * Changing the current version here does not update the screen; call ReloadValues afterwards
     * to show it.
     */
    public void setmFichaTecnicaHD(FichaTecnicaHD mFichaTecnicaHD) {
        this.mFichaTecnicaHD = mFichaTecnicaHD;
    }
}
