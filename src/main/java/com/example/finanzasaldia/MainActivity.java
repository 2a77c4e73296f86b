/*
 * Main screen of the app: it fills a scroll view with one button per stored category and swaps
 * that list for a list of document buttons when a search runs or when the activity is started with
 * a "type" extra. A pop-up layout that stays in the layout and is hidden by alpha shows the title,
 * summary and date of a tapped document. Its see-more button either opens the stored link or, for
 * a registered user, hands the link and stored credentials to ServiceThings. Drawer items start
 * other screens, run updates through ServiceThings, or open web, email and call intents. Any
 * action that needs a permission goes through permission(), which returns false while it asks, and
 * onRequestPermissionsResult resumes some of those actions by request code. The typeView field,
 * read from the launch intent, is state shared with the see-more handler.
 */
package com.example.finanzasaldia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.example.finanzasaldia.ui.login.LoginActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import dao.Categoria;
import dao.Configuracion;
import dao.DatabaseManager;
import dao.Documento;
import dao.DocumentoRss;

import internet.ServiceThings;

import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    /**
     * Request codes for the permission prompts; the RSS update uses its own codes so that
     * onRequestPermissionsResult can tell which update to rerun once a grant comes back.
     */
    private static final int accessNetworkStatePermission = 222, accessNetworkStatePermissionRss = 2222;
    private static final int accessWifiStatePermission = 333, accessWifiStatePermissionRss = 3333;
    private static final int callPhonePermission = 444;
    /**
     * Holds this activity, so dialogs built inside listeners get an activity context rather than
     * the application context.
     */
    Context context;
    private DatabaseManager databaseManager = null;
    private FloatingActionButton backToTopButton;
    private ScrollView scrollView;
    /**
     * categoriesContainer holds the category buttons and categoriesDocumentsSearch holds document
     * buttons; at most one of the two is visible at a time.
     */
    LinearLayout categoriesContainer, categoriesDocumentsSearch, documentModal;
    /**
     * documentsUrlContainer is a text view used to store the link of the document now shown in the
     * pop-up; the see-more handler reads it back.
     */
    TextView documentModalDate, documentModalDescription, documentModalTitle, documentsUrlContainer;
    Button documentsModalExit, documentsSeeMore;
    Animation fromsmall;
    /**
     * Empty unless the launch intent carries a "type" extra; the value "update_show_rss" makes
     * see-more open the stored link directly.
     */
    private String typeView = "";
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme has to be set before the layout is inflated, or the views pick up the manifest
        // theme instead.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context=this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,drawer,toolbar,R.string.navigation_drawer_open,R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Syncs the toolbar's drawer icon with the drawer's current open or closed state.
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        //Scrollview
        scrollView=findViewById(R.id.categories_scroll);
        backToTopButton=findViewById(R.id.back_to_top_categories);

        // Scrolls back to the top and keeps the current horizontal offset.
        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int x = scrollView.getScrollX();
                scrollView.scrollTo(x,0);
            }
        });

        //Animation
        fromsmall=AnimationUtils.loadAnimation(this,R.anim.fromsmall);
        documentModal = findViewById(R.id.mykonten_categories);
        // The pop-up starts fully transparent; showModal sets alpha to 1, and both the close
        // button and see-more set it back to 0.
        documentModal.setAlpha(0);
        documentsModalExit=findViewById(R.id.documents_modal_exit_categories);
        documentModalTitle=findViewById(R.id.document_modal_title_categories);
        documentModalDescription=findViewById(R.id.document_modal_description_categories);
        documentModalDate=findViewById(R.id.document_modal_date_categories);
        categoriesContainer=findViewById(R.id.categories_container);
        categoriesDocumentsSearch=findViewById(R.id.categories_documents_search);
        documentsSeeMore=findViewById(R.id.see_more_documents_categories);
        documentsUrlContainer=findViewById(R.id.documents_url_container_categories);

        // Closing the pop-up also hides see-more, so it can't be tapped while the pop-up is
        // transparent.
        documentsModalExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                documentModal.setAlpha(0);
                documentsSeeMore.setVisibility(View.INVISIBLE);

            }
        });
        // See-more stays hidden until a document button is tapped, so the pop-up shown for an
        // offline message never offers it.
        documentsSeeMore.setVisibility(View.INVISIBLE);
        documentsSeeMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                // getConfiguration() supplies the configuration used below both for the
                // registration check and for the stored user name and password.
                Configuracion configuration=new Configuracion(getApplicationContext());
                configuration=configuration.getConfiguration();
                // RSS entries are opened as plain links, with no login needed; every other mode,
                // including search results where typeView is empty, goes through the registration
                // check.
                if(typeView.equalsIgnoreCase("update_show_rss"))
                {
                    String url=String.valueOf(documentsUrlContainer.getText());
                    openUrl(url);
                }else
                {
                    // An unregistered user gets a choice: the positive button opens the login
                    // screen, and the negative one opens the web registration page.
                    if(!configuration.validateUserRegistred())
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(R.string.register_user_explication)
                                .setCancelable(true)
                                .setPositiveButton(getString(R.string.title_activity_login), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                        startActivity(intent);
                                    }
                                }).setNegativeButton(getString(R.string.title_activity_register), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // The pop-up is hidden only when the registration page can
                                // actually be opened; offline, validOnlineNet shows its own dialog
                                // and the pop-up stays.
                                if(validOnlineNet())
                                {
                                    openUrl(new Configuracion().urlRegisterFadWeb());
                                    documentModal.setAlpha(0);
                                    documentsSeeMore.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.setTitle(R.string.register_user);
                        alert.show();
                    }else
                    {
                        // Offline, nothing is sent and the pop-up stays open; validOnlineNet has
                        // already told the user why.
                        if(validOnlineNet())
                        {
                            String pdfUrl=String.valueOf(documentsUrlContainer.getText());
                            ServiceThings serviceThings=new ServiceThings(context);
                            Configuracion configurationAdd=new Configuracion(context);
                            ProgressDialog progressDialog=configurationAdd.loading();
                            serviceThings.setProgressDialog(progressDialog);
                            //Recuperar el nombre del usuario y contraseña
                            String user=configuration.getUsuario();
                            String pass=configuration.getContrasenna();
                            // The service receives the stored credentials together with the
                            // document link saved by the document button's click handler.
                            serviceThings.autenticateUserService(user,pass,pdfUrl);
                            // Alpha 0 hides the pop-up. It stays in the layout, which keeps its
                            // measured width available for positionPopUp, and its see more is
                            // hidden too, so that no tap reaches it.
                            documentModal.setAlpha(0);
                            documentsSeeMore.setVisibility(View.INVISIBLE);
                        }

                    }
                }

            }
        });

        // Shows the back-to-top button whenever the view is scrolled down and hides it again at
        // the very top.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
        {
            @SuppressLint("RestrictedApi")
            @Override
            public void onScrollChanged()
            {
                int scrollY=scrollView.getScrollY();
                if(scrollY>0) //It means, scroll view has scroller out off.
                {
                    backToTopButton.setVisibility(View.VISIBLE);
                }else if(scrollY==0)//It means, scroll view has scroller top.
                {
                    backToTopButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // A null tint list makes the drawer show its icons in their own colors rather than tinted.
        navigationView.setItemIconTintList(null);
        //Fill categories in the view
        createCategoriesView();

        //Verificar la existencia de un intent
        Bundle bundle = getIntent().getExtras();
        // The categories are always built first; the extras only decide what is shown over them or
        // which update starts.
        if(bundle!=null && bundle.size()>0)
        {
            // A missing "type" key yields the empty default, which leaves the plain category
            // screen.
            typeView=bundle.getString("type", "");
            if(typeView!=null && !typeView.isEmpty())
            {
                // "update_action" runs the full update, but only after the online check passes;
                // offline, validOnlineNet shows its dialog and nothing else happens.
                if(typeView.equalsIgnoreCase("update_action"))
                {
                    if(validOnlineNet())
                        updateDocumentsAction();
                }else if(typeView.equalsIgnoreCase("update_action_rss"))
                {
                    // The document update runs with its list display switched off, and after it
                    // the RSS update goes through its own permission checks.
                    if(validOnlineNet()) {
                        updateDocumentsNoShowDocumentsList();
                        updateDocumentsRssAction();
                    }
                } else if(typeView.equalsIgnoreCase("update_show"))
                {
                    // The date is read from the configuration again, not from the minDate extra
                    // that the drawer puts into the intent.
                    String minDate=new Configuracion(getApplicationContext()).getConfiguration().getUltimosDescargados();
                    if(!minDate.isEmpty())
                    {
                        // Only documents newer than that date are listed; when none are found the
                        // category buttons simply stay on screen.
                        List<Documento>  documentsList=new Documento(getApplicationContext()).getDocumentsBiggerDate(minDate);
                        if(documentsList!=null && documentsList.size()>0)
                        {
                            showDocuments(documentsList);
                        }
                    }else {
                        // An empty stored date means nothing was downloaded yet, so only a message
                        // is shown.
                        message(getString(R.string.no_documents));
                    }
                }else if(typeView.equalsIgnoreCase("update_show_rss"))
                {
                    // The RSS list comes from local storage, so this branch needs no network
                    // check.
                    List<DocumentoRss> documentsRssList=new DocumentoRss(getApplicationContext()).getDocumentsRss();
                    if(documentsRssList!=null && documentsRssList.size()>0)
                    {
                        showDocumentsRss(documentsRssList);
                    }else
                        {
                            // With no RSS documents stored, the category screen stays and a long
                            // message explains it.
                            new Util().showLongMessageToSee("En estos momento no hay documentos provenientes de la gaceta",getApplicationContext());
                        }
                }
            }

        }
    }

    /**
     * Back first closes an open drawer; only when the drawer is closed does it leave the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        //Fill search
        SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        // The search field is the action view of the search menu item; its searchable info comes
        // from this activity's component.
        SearchView searchView = (SearchView) menu.findItem(R.id.search_menu).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getResources().getString(R.string.hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Submitting runs the local search; returning false lets the SearchView carry on with
            // its default submit handling.
            @Override
            public boolean onQueryTextSubmit(String s) {
                search(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // A cleared field is never submitted: it brings the categories back here.
                if(s.isEmpty()) search(s);
                return false;
            }
        });

        return true;
    }

    /**
     * Handles each drawer item, then always closes the drawer and returns true so the item is
     * shown as selected.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean onNavigationItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.nav_home)
        {
            // Home finishes this instance and starts a fresh one with no extras, which gives
            // typeView "" and the plain category list.
            finish();
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
        } else if (id == R.id.this_month)
        {
            // Checks that this month has documents before leaving, so an empty month only gets a
            // message.
            Documento document=new Documento(getApplicationContext());
            List<Documento> documentos=document.documentsOfThisMonthYear();
            if(documentos.size()==0)
            {
                message(getString(R.string.no_documents_this_month));
            }else
            {
                finish();
                Intent intent = new Intent(this,DocumentActivity.class);
                // A category id of -1 together with type "recient" asks DocumentActivity for the
                // recent list instead of one category.
                intent.putExtra("cateorieId",-1);
                intent.putExtra("type","recient");
                startActivity(intent);
            }
        } else if (id == R.id.update_documents)
        {
            if(validOnlineNet())
                updateDocumentsAction();
        } else if (id == R.id.view_downloaded)
        {
            // Needs a non-empty download date, the same value onCreate reads for "update_show".
            Configuracion configuracion=new Configuracion(getApplicationContext());
            configuracion=configuracion.getConfiguration();
            if(!configuracion.getUltimosDescargados().isEmpty() && !configuracion.getUltimosDescargados().equalsIgnoreCase(""))
            {
                Intent intent = new Intent(getApplicationContext(),MainActivity.class);
                intent.putExtra("type", "update_show");
                intent.putExtra("minDate", configuracion.getUltimosDescargados());
                // The new instance is started before this one finishes, and it shows the
                // downloaded documents through its "update_show" branch.
                startActivity(intent);
                finish();
            }else
            {
                message(getString(R.string.no_downloaded_documents));
            }
        } else if (id == R.id.fad_web_menu)
        {
            // Each link is opened only when the permission is already held and the device is
            // online; if the request code (666, 777 or 888) is granted later,
            // onRequestPermissionsResult opens the link.
            if(permission(android.Manifest.permission.INTERNET, 666))
                if(validOnlineNet())
                    openUrl(new Configuracion().getFadWeb());
        } else if (id == R.id.fad_facebook_menu)
        {
            if(permission(android.Manifest.permission.INTERNET, 777))
                if(validOnlineNet())
                    openUrl(new Configuracion().getFadFacebook());
        } else if (id == R.id.fad_email_menu)
        {
            if(permission(android.Manifest.permission.INTERNET, 888))
                if(validOnlineNet())
                    openUrl(new Configuracion().getFadEmail());
        } else if (id == R.id.fad_call)
        {
            // ACTION_CALL places the call directly and so needs CALL_PHONE; a grant that comes
            // back later under code 444 places the same call.
            if(permission(android.Manifest.permission.CALL_PHONE, callPhonePermission))
            {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(new Configuracion().getFadCall()));
                startActivity(intent);
            }
        } else if (id == R.id.autenticate)
        {
            // An unregistered user goes straight to login; a registered one must first confirm
            // logging in again.
            Configuracion configuracion=new Configuracion(getApplicationContext());
            if(!configuracion.validateUserRegistred()) {
                Intent intent = new Intent(this, com.example.finanzasaldia.ui.login.LoginActivity.class);
                startActivity(intent);
            }else
            {
                // Not cancelable, so the dialog closes only through yes or no.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.user_registred)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.setTitle(R.string.user_registred_title);
                alert.show();
            }
        }
        // Runs for every item, including those that already started another activity or finished
        // this one.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    //Update documents
    private void updateDocumentsAction()
    {
        // Counts how many of the three permissions are already granted. All three checks run even
        // when one fails, so each missing one gets its own prompt under its own code.
        int permissions=0;
        if (permission(Manifest.permission.INTERNET, 111))
            permissions++;
        if (permission(Manifest.permission.ACCESS_NETWORK_STATE, accessNetworkStatePermission))
            permissions++;
        if (permission(Manifest.permission.ACCESS_WIFI_STATE, accessWifiStatePermission))
            permissions++;
        // The update starts only when every check returned true. For example, with network state
        // granted but Wi-Fi state not, the count stops at 2 and the update waits for a grant under
        // code 333, which reruns this method.
        if(permissions==3)
        {
            try
            {
                updateDocuments();

            }catch (InterruptedException e)
            {//mensaje
                e.printStackTrace();
                new Util().showLongMessageToSee(getString(R.string.error_consuming_service),getApplicationContext());
            }
        }
    }
    /**
     * Same checks as updateDocumentsAction, under the RSS codes 1111, 2222 and 3333; a grant under
     * 3333 reruns this method.
     */
    private void updateDocumentsRssAction()
    {
        int permissions=0;
        if (permission(Manifest.permission.INTERNET, 1111))
            permissions++;
        if (permission(Manifest.permission.ACCESS_NETWORK_STATE, accessNetworkStatePermissionRss))
            permissions++;
        if (permission(Manifest.permission.ACCESS_WIFI_STATE, accessWifiStatePermissionRss))
            permissions++;
        if(permissions==3)
        {
            try
            {
                updateDocumentsRss();

            }catch (InterruptedException e)
            {//mensaje
                e.printStackTrace();
                new Util().showLongMessageToSee(getString(R.string.error_consuming_service),getApplicationContext());
            }
        }
    }

    /**
     * Hands the link to whichever app handles ACTION_VIEW for that URI.
     */
    private void openUrl(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Gets the ORMLite helper on first use and keeps it in the field for later calls.
     */
    private DatabaseManager getDatabaseManager()
    {
        if (databaseManager == null) {
            databaseManager = OpenHelperManager.getHelper(this, DatabaseManager.class);
        }
        return databaseManager;
    }

    //One button per category
    private void createCategoriesView()
    {
        // Builds one full-width button per category, each a sixth of the screen height or a little
        // less: a 1920 px screen gives (int)(1920 / 6.2) = 309 px.
        Categoria categoria=new Categoria(getApplicationContext());
        List<Categoria> categories=categoria.getCategories();
        //Fill form
        //Button height from the screen height
        int heightPixels=(int)(screenHeightPixels()/6.2);
        for (Categoria categorie:categories)
        {
            Button button=new Button(this);
            button.setBackgroundResource(R.drawable.roundend_corners);
            button.setTextColor(getResources().getColor(R.color.texto6));
            button.setText(categorie.getNombreCategoria());
            button.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,heightPixels);
            button.setLayoutParams(params);
            // Scaled pixels, so this 22 follows the user's font size setting.
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            onClickButtonCreate(button,categorie.getIdCategoria());
            categoriesContainer.addView(button);
        }
    }

    /**
     * The category id is captured in the listener, so each button opens DocumentActivity with its
     * own category in list mode.
     */
    public void onClickButtonCreate(Button button,final int categorieId)
    {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                Intent intent =new Intent(MainActivity.this,DocumentActivity.class);
                intent.putExtra("cateorieId",categorieId);
                intent.putExtra("type", "list");
                startActivity(intent);
            }
        });

    }

    /**
     * Only the id is captured; the document is read from the database at tap time, so the pop-up
     * shows the row as it is then.
     */
    public void onClickButtonCreateDocuments(Button button,final int documentId)
    {
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Documento document=new Documento(getApplicationContext());
                document=document.getDocumentForId(documentId);
                // See-more is made visible and given the link before the pop-up opens, so both
                // buttons refer to the same document.
                documentsSeeMore.setVisibility(View.VISIBLE);
                //Guardar la url
                documentsUrlContainer.setText(document.getUrlDocumentoWeb());
                showModal(document.getNombreDocumento(),document.getResumenDocumento(),"["+document.getFechaDocumentoMovil()+"]",1);
            }
        });

    }

    /**
     * Unlike the stored-document version, the RSS object itself is captured and shown as it was
     * when the list was built.
     */
    public void onClickButtonCreateDocumentsRss(Button button,final DocumentoRss documentRss)
    {
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                documentsSeeMore.setVisibility(View.VISIBLE);
                //Guardar la url
                documentsUrlContainer.setText(documentRss.getUrlDocumento());
                showModal(documentRss.getNombreDocumento(),documentRss.getResumenDescargadoDocumento(),"["+documentRss.getFechaPublicacionDocumento()+"]",1);
            }
        });

    }

    /**
     * An empty query switches back to the categories without clearing the old results, which
     * showDocuments clears on its next call.
     */
    private void search(String text)
    {
        if(text.isEmpty())
        {
            categoriesContainer.setVisibility(View.VISIBLE);
            categoriesDocumentsSearch.setVisibility(View.INVISIBLE);
        }else
        {
            Documento document=new Documento(getApplicationContext());
            List<Documento> documents=document.searchDocuments(text);
            showDocuments(documents);
        }
    }
    /**
     * Shows the given documents in place of the categories; the caller must pass a non-null list.
     */
    public void showDocuments(List<Documento> documents)
    {
        categoriesContainer.setVisibility(View.INVISIBLE);
        categoriesDocumentsSearch.setVisibility(View.VISIBLE);
        // Old buttons are removed first, so repeated searches replace the list rather than adding
        // to it.
        categoriesDocumentsSearch.removeAllViews();

        // Result buttons are slightly shorter than category buttons: a 1920 px screen gives
        // (int)(1920 / 7.1) = 270 px.
        int heightPixels=(int)(screenHeightPixels()/7.1);

        for (Documento document:documents)
        {
            Button button=new Button(this);
            button.setBackgroundResource(R.drawable.roundend_corners);
            button.setTextColor(getResources().getColor(R.color.texto6));

            button.setGravity(Gravity.CENTER_HORIZONTAL);

            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,heightPixels);
            // These margins are in pixels, not dp, so their size on screen depends on the device
            // density.
            params.setMargins(20,10,20,10);
            button.setLayoutParams(params);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
            // Two lines per button: the document name, then its mobile date in square brackets.
            button.setText(document.getNombreDocumento()+"\n ["+document.getFechaDocumentoMovil()+"]");

            categoriesDocumentsSearch.addView(button);
            onClickButtonCreateDocuments(button,document.getIdDocumento());
        }

    }
    /**
     * Same layout as showDocuments, but for RSS entries and their publication dates.
     */
    public void showDocumentsRss(List<DocumentoRss> documentsRss)
    {
        categoriesContainer.setVisibility(View.INVISIBLE);
        categoriesDocumentsSearch.setVisibility(View.VISIBLE);
        categoriesDocumentsSearch.removeAllViews();

        int heightPixels=(int)(screenHeightPixels()/7.1);

        for (DocumentoRss documentRss:documentsRss)
        {
            // The log runs once per entry, so the total count is logged once for each item in the
            // list.
            Log.d("MENSAJE","La cantidad de documentos es "+documentsRss.size());
            Log.d("MENSAJE",documentRss.getNombreDocumento());
            Button button=new Button(this);
            button.setBackgroundResource(R.drawable.roundend_corners);
            button.setTextColor(getResources().getColor(R.color.texto6));

            button.setGravity(Gravity.CENTER_HORIZONTAL);

            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,heightPixels);
            params.setMargins(20,10,20,10);
            button.setLayoutParams(params);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
            button.setText(documentRss.getNombreDocumento()+"\n ["+documentRss.getFechaPublicacionDocumento()+"]");

            categoriesDocumentsSearch.addView(button);
            onClickButtonCreateDocumentsRss(button,documentRss);
        }

    }

    //Update through the services
    private void updateDocuments() throws InterruptedException {
        // Checks the connection again here, since the action may be resumed from a permission
        // result long after the first check.
        Configuracion configuration;
        ProgressDialog progressDialog;
        // Online, a loading dialog from Configuracion is handed to ServiceThings, which then runs
        // the deleted-documents service and the documents service in that order.
        if(new ServiceThings(getApplicationContext()).isOnlineNet())
        {
            configuration = new Configuracion(context);
            progressDialog = configuration.loading();
            ServiceThings serviceThings = new ServiceThings(context);
            serviceThings.setProgressDialog(progressDialog);
            serviceThings.updateDocumentsDeletedService();
            serviceThings.updateDocumentsService();
        }else
        {
            // Offline, the message appears in the document pop-up with its close button and no
            // date; see-more stays as it was.
            String mensajeTitle="Ooops!!!!!";
            String mensajeDescripcion=getString(R.string.no_conection);
            showModal(mensajeTitle,mensajeDescripcion,"",1);
        }
    }
    /**
     * Same as updateDocuments, but only the RSS service is called.
     */
    private void updateDocumentsRss() throws InterruptedException {
        Configuracion configuration;
        ProgressDialog progressDialog;
        if(new ServiceThings(getApplicationContext()).isOnlineNet())
        {
            configuration = new Configuracion(context);
            progressDialog = configuration.loading();
            ServiceThings serviceThings = new ServiceThings(context);
            serviceThings.setProgressDialog(progressDialog);
            serviceThings.updateDocumentsRssService();

        }else
        {
            String mensajeTitle="Ooops!!!!!";
            String mensajeDescripcion=getString(R.string.no_conection);
            showModal(mensajeTitle,mensajeDescripcion,"",1);
        }
    }

    //Show the document pop up
    private void showModal(String title,String description,String date,int showCloseButton)
    {
        // 0 hides the close button and 1 shows it; any other value leaves it as it is. Every call
        // here passes 1.
        if(showCloseButton==0)
        {
            documentsModalExit.setVisibility(View.INVISIBLE);
        }else if(showCloseButton==1)
        {
            documentsModalExit.setVisibility(View.VISIBLE);
        }
        documentModalTitle.setText(title);
        documentModalDescription.setText(description);
        documentModalDate.setText(date);
        // Centring uses the pop-up's measured width, which is why the pop-up is hidden by alpha
        // and kept in the layout rather than removed.
        positionPopUp();
        // Making the pop-up opaque before the animation starts lets the scale-in animation run on
        // a visible view.
        documentModal.setAlpha(1);
        //Cargar la animacion
        documentModal.startAnimation(fromsmall);

    }


    //Permissions
    private boolean permission(String permission,int id)
    {
        // Below API 23, permissions are granted at install time, so every check passes.
        if(Build.VERSION.SDK_INT< 23)
        {
            return true;
        }else{
                // Returns true only when the permission is already held; otherwise it starts the
                // request and returns false, so the caller stops and the result comes back to
                // onRequestPermissionsResult under the given id.
                if(checkSelfPermission(permission)== PackageManager.PERMISSION_GRANTED)
                {
                    return true;
                }else
                    {
                        // When the system says an explanation is due, the explanation dialog runs
                        // first and asks only after the user accepts.
                        if(shouldShowRequestPermissionRationale(permission))
                        {
                            loadDialogRecomendation(permission,id);
                        }else
                        {
                            requestPermissions(new String[] {permission},id);
                        }
                        // Both the explanation path and the direct request return false, even when
                        // the user grants the permission a moment later.
                        return false;
                    }
        }
    }

    /**
     * Explains why a permission is needed; accepting it sends the same permission and request code
     * on to the system prompt.
     */
    private void loadDialogRecomendation(final String permission, final int id)
    {
        AlertDialog.Builder dialog=new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.permission_dialog_title));
        dialog.setMessage(getString(R.string.permission_dialog_message));
        dialog.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // requestPermissions exists only from API 23, so the call is guarded by the
                // version check.
                if(Build.VERSION.SDK_INT>=23)
                    requestPermissions(new String[] {permission},id);
            }
        });
        dialog.show();
    }

    /**
     * Each request here asks for a single permission, so a grant means exactly one result that is
     * PERMISSION_GRANTED.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other result, including an empty array when the prompt is dismissed, leads to the
        // offer of the settings screen.
        if(grantResults.length==1 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
        {
            switch (requestCode)
            {
                case 111:
                    break;
                // Only the last of the three update codes reruns the update, and that rerun checks
                // all three permissions again before anything starts.
                case accessWifiStatePermission:
                    updateDocumentsAction();
                    break;
                // The link codes open the matching page right away; the online check done on the
                // first try is not repeated here.
                case 666:
                    openUrl(new Configuracion().getFadWeb());
                    break;
                case 777:
                    openUrl(new Configuracion().getFadFacebook());
                    break;
                case 888:
                    openUrl(new Configuracion().getFadEmail());
                    break;
                // Places the call that was held back while CALL_PHONE was missing.
                case callPhonePermission:
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(new Configuracion().getFadCall()));
                    startActivity(intent);
                    break;
                case 555:
                    break;
                // Reruns the RSS update, which checks its three permissions again.
                case accessWifiStatePermissionRss:
                    updateDocumentsRssAction();
            }
        }else
        {
            // Offers to open the app's settings page so the user can grant the permission there by
            // hand.
            manualPermission();
        }

    }

    /**
     * The choice is found by comparing the tapped label with the localized "yes" string, so both
     * options need different texts.
     */
    private void manualPermission()
    {
        final CharSequence[] options={getString(R.string.yes),getString(R.string.no)};
        AlertDialog.Builder alertOptions=new AlertDialog.Builder(this);
        alertOptions.setTitle(getString(R.string.permission_config_manualy));
        alertOptions.setItems(options, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                if(options[i].equals(getString(R.string.yes)))
                {
                    Intent intent =new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A "package:" URI with this app's package name opens this app's details page
                    // in the system settings.
                    Uri uri=Uri.fromParts("package",getPackageName(),null);
                    intent.setData(uri);
                    startActivity(intent);
                }else
                {
                    new Util().showLongMessageToSee(getString(R.string.permission_deny_explication),getApplicationContext());
                    dialogInterface.dismiss();
                }
            }
        });
        alertOptions.show();
    }

    //Validate Online Net
    public boolean validOnlineNet()
    {
        // Asks ServiceThings whether the device is online; when it isn't, shows a dialog and
        // returns false so the caller can skip its action.
        ServiceThings serviceThings=new ServiceThings(getApplicationContext());
        boolean result =serviceThings.isOnlineNet();
        if(!result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The dialog can't be cancelled by tapping outside it; only the exit button closes it.
            builder.setMessage(R.string.no_conection)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle(R.string.no_conection_title);
            alert.show();
        }
        // The result comes back right away, without waiting for the user to close the dialog.
        return result;
    }

    //Get total view heigts
    private int screenHeightPixels()
    {
        // Reads the display metrics and returns the height in pixels; the button sizes are derived
        // from it.
        DisplayMetrics displayMetrics=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    //Get total view widht
    private int screenWidthPixels()
    {
        // Returns the display width in pixels; positionPopUp uses it to centre the pop-up.
        DisplayMetrics displayMetrics=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    //Center the pop up horizontally
    private void positionPopUp()
    {
        // Sets the left margin to half of the space left over beside the pop-up. A 1080 px screen
        // and a 900 px pop-up give (1080 - 900) / 2 = 90.
        ViewGroup.MarginLayoutParams marginParams;
        int position=screenWidthPixels();
        // Before the first layout pass getWidth() returns 0, so the margin would then be half of
        // the screen width.
        position=(position-documentModal.getWidth())/2;
        marginParams=(ViewGroup.MarginLayoutParams)documentModal.getLayoutParams();
        // Only the left margin changes; the top, right and bottom margins are kept from the
        // current layout params.
        marginParams.setMargins(position,marginParams.topMargin,marginParams.rightMargin,marginParams.bottomMargin);
        documentModal.setLayoutParams(marginParams);
    }

    //Show a long message
    private void message(String mes)
    {
        // Shows the text through Util's long message, on the application context.
        new Util().showLongMessageToSee(mes,getApplicationContext());
    }

    /**
     * Same online check and loading dialog as updateDocuments, but only the documents service
     * runs, without the deleted-documents service.
     */
    private void updateDocumentsNoShowDocumentsList() {
        Configuracion configuration;
        ProgressDialog progressDialog;
        if(new ServiceThings(getApplicationContext()).isOnlineNet())
        {
            configuration = new Configuracion(context);
            progressDialog = configuration.loading();
            ServiceThings serviceThings = new ServiceThings(context);
            serviceThings.setProgressDialog(progressDialog);
            // The flag is set before the update runs, so the service does not open the document
            // list when it finishes, and the RSS update that onCreate starts next can follow.
            serviceThings.setShowDocumentsList(false);
            serviceThings.updateDocumentsService();

        }else
        {
            String mensajeTitle="Ooops!!!!!";
            String mensajeDescripcion=getString(R.string.no_conection);
            showModal(mensajeTitle,mensajeDescripcion,"",1);
        }


    }
}
