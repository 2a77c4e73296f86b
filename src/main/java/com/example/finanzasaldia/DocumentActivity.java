package com.example.finanzasaldia;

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
import android.util.DisplayMetrics;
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

import dao.Categoria;
import dao.Configuracion;
import dao.Documento;

import internet.ServiceThings;

import java.util.ArrayList;
import java.util.List;

public class DocumentActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    //variables para almacenar datos de entrada y salida de la aplicaion
    private int categorieId = -1;
    private String type;
    //variables para almancenar detalles del diseño
    Context context;
    Animation fromsmall;
    LinearLayout documentModal;
    Button documentsModalExit;
    TextView documentModalTitle;
    TextView documentModalDescription;
    TextView documentModalDate;
    LinearLayout documentsContainer;
    Button documentsSeeMore;
    TextView documentsUrlContainer;
    private ScrollView scrollView;
    private FloatingActionButton backToTopButton;
    //variables para almacenar los permiso de la aplicación
    private static final int accessNetworkStatePermission= 222;
    private static final int accessWifiStatePermission=333;
    private static final int callPhonePermission=444;
    private static final int receiveBootPermission=555;

    //method for to create activity
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        context = this;
        //add my toolbar
        Toolbar toolbar = findViewById(R.id.toolbar_document);
        setSupportActionBar(toolbar);
        //add navigation drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout_document);
        NavigationView navigationView = findViewById(R.id.nav_view_document);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        //Obtenemos una referencia a los controles y a la animación
        fromsmall = AnimationUtils.loadAnimation(this,R.anim.fromsmall);
        documentModal = findViewById(R.id.mykonten);
        // The modal stays in the layout and is hidden with alpha 0, not with visibility, so its
        // size is known when positionPopUp() centers it.
        documentModal.setAlpha(0f);
        documentsModalExit = findViewById(R.id.documents_modal_exit);
        documentModalTitle = findViewById(R.id.document_modal_title);
        documentModalDescription = findViewById(R.id.document_modal_description);
        documentModalDate = findViewById(R.id.document_modal_date);
        documentsContainer = findViewById( R.id.documents_container);
        documentsSeeMore = findViewById( R.id.see_more_documents_documents );
        documentsUrlContainer = findViewById( R.id.documents_url_container );
        //cerramos el modal y ocultamos el botón para ver más
        documentsModalExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hiding the "see more" button with the modal stops a stale URL from being used
                // after the modal is closed.
                documentModal.setAlpha(0f);
                documentsSeeMore.setVisibility(View.INVISIBLE);
            }
        });
        //codigo para leer todo el pdf
        documentsSeeMore.setVisibility(View.INVISIBLE);
        documentsSeeMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //verificamos si el usuario es registrado
                Configuracion configuration = new Configuracion(context);
                configuration = configuration.getConfiguration();
                // Users who are not registered get a choice to log in or to register on the web.
                // Registered users are checked for a connection and then validated again before
                // the service call.
                if(!configuration.validateUserRegistred()){
                    //mandamos un mensaje al usuario para explicar la funcionanidad
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage( R.string.register_user_explication)
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.title_activity_login), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(getString(R.string.title_activity_register), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if(validOnlineNet()){
                                        openUrl(new Configuracion().urlRegisterFadWeb());
                                        documentModal.setAlpha(0f);
                                        documentsSeeMore.setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.setTitle(R.string.register_user);
                    alert.show();
                }else{
                    //verificamos si el usuarioe está en línea
                    if(validOnlineNet()){
                        //validamos si el usuario está registrado
                        if(configuration.validateUserRegister()){
                            ServiceThings serviceThings = new ServiceThings(context);
                            Configuracion configurationAdd = new Configuracion(context);
                            // Crear un diálogo en el hilo de la interfaz del usuario
                            ProgressDialog progressDialog = configurationAdd.loading();
                            //le asignamos el progress dilog al servicio
                            serviceThings.setProgressDialog(progressDialog);
                            // The URL comes from the last document opened in the modal, stored in
                            // documentsUrlContainer by the button click handler.
                            String pdfUrl = String.valueOf(documentsUrlContainer.getText());
                            String user = configuration.getUsuario();
                            String pass = configuration.getContrasenna();
                            // The service is given the progress dialog created above, then
                            // authenticates with the stored credentials and receives the PDF URL.
                            serviceThings.autenticateUserService(user,pass, pdfUrl);
                            // The modal and its see more are hidden right after the request
                            // starts, without waiting for the result.
                            documentModal.setAlpha(0f);
                            documentsSeeMore.setVisibility(View.INVISIBLE);
                        }else{
                            new Util().showLongMessageToSee(getString(R.string.validation_user_failed), getApplicationContext());
                        }
                    }
                }
            }
        });
        // Obtenemos el ScrollView y el botón para volver al top
        scrollView = findViewById(R.id.documents_scroll);
        backToTopButton = findViewById(R.id.back_to_top_documents);
        // Agregar el OnClickListener al botón para volver al top
        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The horizontal position is kept, and only the vertical position jumps to the
                // top.
                int scrollX = scrollView.getScrollX();
                scrollView.scrollTo(scrollX,0);
            }
        });
        // Agregar el OnScrollChangedListener al ScrollView
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onScrollChanged() {
                // Calcular la posición del scroll
                int scrollY = scrollView.getScrollY();
                // Mostrar u ocultar el botón en función de la posición
                if (scrollY > 0) {
                    backToTopButton.setVisibility(View.VISIBLE);
                } else if (scrollY == 0) {
                    backToTopButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        //obtenemos la categoria del documento
        Bundle bundle = getIntent().getExtras();
        // The extra key is spelled "cateorieId", and every putExtra call that starts this activity
        // must use that exact spelling. If the key is missing, getInt returns 0, so neither branch
        // below sets a title. getExtras() returns null when the intent has no extras, and "type"
        // must be present because it is dereferenced here and in documents().
        this.categorieId = bundle.getInt("cateorieId");
        type = bundle.getString("type");
        // Zero and other values below -1 match neither branch, so the activity keeps its default
        // title.
        if(categorieId > 0){
            Categoria categoria = new Categoria(getApplicationContext());
            categoria = categoria.getCategorie(categorieId);
            if(type.equalsIgnoreCase("recient")){
                setTitle(getString( R.string.this_month )+" ("+categoria.getNombreCategoria()+")");
            }else{
                setTitle(categoria.getNombreCategoria());
            }
        }else if(categorieId == -1){
            if(type.equalsIgnoreCase("recient")){ setTitle(R.string.this_month); }
        }
        //para que el icono se muestre de color
        // A null tint keeps the icons' own colors.
        navigationView.setItemIconTintList(null);
        //llamamos al metodo para que escriba los documentos
       createDocumentsView(documents());
    }
    //method for to set the back button
    @Override
    public void onBackPressed() {
        // An open drawer is closed first, and back leaves the screen only when the drawer is
        // already closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout_document);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
    //method for to load the menu for search documents
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.document, menu);
        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search_menu_document).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Set hint text
        searchView.setQueryHint(getResources().getString(R.string.hint));
        //search with keyboard
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                // Returning false lets the SearchView's default handling continue after the list
                // is filtered.
                return false;
            }
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does not filter; filtering happens only when the query is submitted. A
                // cleared field, which the SearchView never submits, restores the full list.
                if(newText.isEmpty()) search(newText);
                return true;
            }
        });
        return true;
    }
    //metodo para eventos de los menus de navegación [DRAWER]
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            // The activity finishes before MainActivity starts, so back does not return to this
            // list.
            finish();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else if (id == R.id.this_month) {
            Documento documento = new Documento(getApplicationContext());
            List<Documento> documents;
            // This chooses the same query that documents() will run for type "recient", so the
            // emptiness test matches what the new screen will show.
            if(this.categorieId == -1){
                documents= documento.documentsOfThisMonthYear();
            }else {
                documents= documento.documentsOfThisMonthYearSearchCategorie("",String.valueOf(categorieId));
            }
            if(documents.size() == 0){
                message( getString( R.string.no_documents_this_month ) );
            }else{
                finish();
                Intent intent = new Intent(this, DocumentActivity.class);
                // This restarts the activity with the same category and type "recient", so the
                // title and list switch to this month. The list is checked first so an empty month
                // shows a message instead of an empty screen.
                intent.putExtra("cateorieId",this.categorieId);
                intent.putExtra("type","recient");
                startActivity(intent);
            }
        } else if (id == R.id.update_documents) {
            if(validOnlineNet()){
                updateDocumentsAction();
            }
        }  else if (id == R.id.view_downloaded) {
            Configuracion configuracion = new Configuracion(getApplicationContext());
            configuracion= configuracion.getConfiguration();
            // isEmpty() and equalsIgnoreCase("") test the same condition. Both fail with an
            // exception if the value is null.
            if(!configuracion.getUltimosDescargados().isEmpty() &&
                    !configuracion.getUltimosDescargados().equalsIgnoreCase("")){
                //vamos a la ventana principal
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("type","update_show");
                // The stored value goes to MainActivity as "minDate" together with type
                // "update_show".
                intent.putExtra("minDate",configuracion.getUltimosDescargados());
                startActivity(intent);
                finish();
            }else{ message( getString( R.string.no_downloaded_documents )); }
        } else if (id == R.id.fad_web_menu) {
            //validamos permisos y conexion a internet
            if(permission(android.Manifest.permission.INTERNET,666)){
                if(validOnlineNet()){ openUrl(new Configuracion().getFadWeb()); }
            }
        } else if (id == R.id.fad_facebook_menu) {
            //validamos permisos y conexion a internet
            if(permission(android.Manifest.permission.INTERNET,777)){
                if(validOnlineNet()){ openUrl(new Configuracion().getFadFacebook()); }
            }
        } else if (id == R.id.fad_email_menu) {
            //validamos permisos y conexion a internet
            if(permission(android.Manifest.permission.INTERNET,888)){
                if(validOnlineNet()){ openUrl(new Configuracion().getFadEmail()); }
            }
        }  else if (id == R.id.fad_call) {
            //validamos permiso para hacer llamada
            if(permission(android.Manifest.permission.CALL_PHONE,callPhonePermission)){
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(new Configuracion().getFadCall()));
                startActivity(intent);
            }
        } else if(id == R.id.autenticate){
            Configuracion configuracion = new Configuracion(getApplicationContext());
            //verificamos si el usuario ya está registrado
            if(!configuracion.validateUserRegistred()){
                //sino está autenticado llamamos a función para autentica al usuario
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }else{
                //si ya está registrado le decimos y si quiere cambiarse
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage( R.string.user_registred )
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.setTitle(R.string.user_registred_title);
                alert.show();
            }
        }
        // Every menu choice closes the drawer, and true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout_document);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    //metodo para hacer las validaciones de permiso y actualizar los documento
    private void updateDocumentsAction() {
        int permissions = 0;
        // Each check that is not yet granted starts its own request. Several system prompts or
        // rationale dialogs may therefore appear in a row, and the update runs only when all three
        // checks pass on the same call.
        if(permission(android.Manifest.permission.INTERNET,111)){ permissions++; }
        if(permission(android.Manifest.permission.ACCESS_NETWORK_STATE,accessNetworkStatePermission)){ permissions++; }
        if(permission(android.Manifest.permission.ACCESS_WIFI_STATE,accessWifiStatePermission)){ permissions++; }
        // permissions reaches 3 only when INTERNET, ACCESS_NETWORK_STATE and ACCESS_WIFI_STATE are
        // all granted right now.
        if(permissions == 3){
            try {
                updateDocuments();
            } catch (InterruptedException e) {
                e.printStackTrace();
                new Util().showLongMessageToSee( getString( R.string.error_consuming_service), getApplicationContext() );
            }
        }
    }
    //funcion para abrir una url
    private void openUrl(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }
    //method for to create documents cell view
    private void createDocumentsView(List<Documento> documents){
        // Searches rebuild the list from scratch, so old buttons must be removed first.
        documentsContainer.removeAllViews();
        //establecemos las dimenciones del boton
        // Each cell is the screen height divided by 7.1, truncated, so about seven rows fit on one
        // screen. For example, 1920 px / 7.1 = 270.4, giving 270 px.
        int heightPixels = (int) (screenHeightPixels() / 7.1);
        for(Documento document: documents){
            Button button = new Button(this);
            //Añadimos el fondo y el color del texto a este botón
            button.setBackgroundResource( R.drawable.roundend_corners);
            button.setTextColor(getResources().getColor(R.color.texto6));
            button.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, heightPixels);
            params.setMargins( 20, 10, 20, 10);
            button.setLayoutParams(params);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            button.setText( document.getNombreDocumento()+"\n [" + document.getFechaDocumentoMovil()+"]");
            //Añadir el botón al layout
            documentsContainer.addView(button);
            //establecemos el evento click para este botón
            onClickButtonCreate(button,document.getIdDocumento());
        }
    }
    //metodo para agregar el evento click al botón
    public void onClickButtonCreate(Button button, final int documentId) {
        // Asignar un onClickListener al botón
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Obtenemos el documento seleccionado.
                Documento documento = new Documento(getApplicationContext());
                documento = documento.getDocumentForId(documentId);
                documentsSeeMore.setVisibility(View.VISIBLE);
                // The "see more" handler reads the document URL back from this TextView, so the
                // text must be set before that button can be pressed.
                documentsUrlContainer.setText(documento.getUrlDocumentoWeb());
                showModal(documento.getNombreDocumento(),
                        documento.getResumenDocumento(),
                        "["+documento.getFechaDocumentoMovil()+"]",1);
            }
        });
    }
    //method for to search documents
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void search(String text){
        List<Documento> documentos = documentsSearch(text);
        createDocumentsView(documentos);
    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    private List<Documento> documents(){
        Documento documento = new Documento(getApplicationContext());
        List<Documento> documentos = new ArrayList<>();
        // A type other than "recient" or "list" leaves the list empty. For "recient", -1 uses
        // every category of this month.
        if(type.equalsIgnoreCase("recient")){
            if(this.categorieId == -1){
                documentos =  documento.documentsOfThisMonthYear();
            }else{
                documentos =  documento.documentsOfThisMonthYearSearchCategorie("",String.valueOf(categorieId));
            }
        }else if(type.equalsIgnoreCase("list")){
            //obtenemos todos los documentos
            if(this.categorieId == -1){
                documentos =  documento.getDocuments();
            }else{
                documentos =  documento.getDocumentsCategorie(categorieId);
            }
        }
        return documentos;
    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    private List<Documento> documentsSearch(String text){
        List<Documento> documentos = new ArrayList<>();
        Documento documento = new Documento(getApplicationContext());
        // An empty query gives the same lists as documents(), so clearing the search restores the
        // full view. A type other than "recient" or "list" gives an empty list.
        if(text.isEmpty()){
            if(type.equalsIgnoreCase("recient")){
                if(this.categorieId == -1){
                    documentos =  documento.documentsOfThisMonthYear();
                }else{
                    documentos =  documento.documentsOfThisMonthYearSearchCategorie("",String.valueOf(categorieId));
                }
            }else if(type.equalsIgnoreCase("list")){
                //obtenemos todos los documentos
                if(this.categorieId == -1){
                    documentos =  documento.getDocuments();
                }else{
                    documentos =  documento.getDocumentsCategorie(categorieId);
                }
            }
        }else{
            if(type.equalsIgnoreCase("recient")){
                if(this.categorieId == -1){
                    documentos =  documento.documentsOfThisMonthYearSearch(text);
                }else{
                    documentos =  documento.documentsOfThisMonthYearSearchCategorie(text,String.valueOf(categorieId));
                }
            }else if(type.equalsIgnoreCase("list")){
                if(this.categorieId == -1){
                    documentos =  documento.searchDocuments(text);
                }else{
                    documentos =  documento.searchDocumentsCategorie(text,categorieId);
                }
            }
        }
        return documentos;
    }
    //method for to show modal
    private void showModal(String title, String description, String date,int showCloseButton){
        // 0 hides the close button and 1 shows it. Any other value leaves the button as it was.
        if(showCloseButton == 0){
            documentsModalExit.setVisibility(View.INVISIBLE);
        }else if (showCloseButton == 1){
            documentsModalExit.setVisibility(View.VISIBLE);
        }
        documentModalTitle.setText(title);
        documentModalDescription.setText(description);
        documentModalDate.setText(date);
        positionPopUp();
        documentModal.setAlpha(1f);
        documentModal.startAnimation(fromsmall);
    }
    //method for to update the documents
    private void updateDocuments() throws InterruptedException {
        //creamos el objeto e invocamos al metodo
        boolean isOnlineNet = new ServiceThings(getApplicationContext()).isOnlineNet();
        if (isOnlineNet){
            Configuracion configuration = new Configuracion(context);
            ProgressDialog progressDialog = configuration.loading();
            //le asignamos el progress dilog al servicio
            ServiceThings serviceThings = new ServiceThings(context);
            serviceThings.setProgressDialog(progressDialog);
            serviceThings.updateDocumentsService();
        }else{
            //mostramos un modal para indicarle al usuario que no hay conexión
            String messageTitle = "Ooops!!!!!";
            String messageDescription = getString( R.string.no_conection );
            showModal(messageTitle, messageDescription, "", 1);
        }
    }
    //funcion para validar los permisos
    private boolean permission(String permission,int id){
        //verificamos la version de android
        if(Build.VERSION.SDK_INT < 23){ //si la version es inferior a marshmallon
            return true;
        }
        //verificamos si el permiso ya fue aceptado
        if(checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED){
            return true;
        }
        //preguntaremos por la condicion de aceptar y no preguntarlo
        if(shouldShowRequestPermissionRationale(permission)){
            loadDialogRecomendation(permission,id);
        } else{
            //si es la primera vez que se le pregunta
            requestPermissions(new String[]{permission},id);
        }
        return false;
    }
    //funcion para mandar un mensaje con las recomendaciones de permisos
    private void loadDialogRecomendation(String permission, int id){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString( R.string.permission_dialog_title));
        dialog.setMessage(getString( R.string.permission_dialog_message));
        dialog.setPositiveButton(getString( R.string.accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // This check repeats the version guard in permission(), because requestPermissions
                // exists only from API 23.
                if(Build.VERSION.SDK_INT>=23){ requestPermissions(new String[]{permission},id); }
            }
        });
        dialog.show();
    }
    //metodo para el resultado de los permisos
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A result is taken as granted only when exactly one permission came back and it was
        // granted. An empty result, for example from an interrupted request, also lands in the
        // else branch and opens the manual-settings dialog.
        if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                // Request codes 333, 444, 555, 666, 777 and 888 match the codes passed to
                // permission(). 333 is accessWifiStatePermission, which updateDocumentsAction()
                // asks for last, so granting it runs that method again and re-checks all three
                // permissions. A grant for 111 or 222 matches no case, so nothing happens until
                // the user repeats the action.
                case accessWifiStatePermission:
                    updateDocumentsAction();
                    break;
                case callPhonePermission:
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(new Configuracion().getFadCall()));
                    startActivity(intent);
                    break;
                case receiveBootPermission:
                    break;
                case 666:
                    openUrl(new Configuracion().getFadWeb());
                    break;
                case 777:
                    openUrl(new Configuracion().getFadFacebook());
                    break;
                case 888:
                    openUrl(new Configuracion().getFadEmail());
                    break;
            }
        }else{
            manualPermission();
        }
    }
    //method for to manual selection permission
    private void manualPermission(){
        final CharSequence[] options = {getString( R.string.yes),getString(R.string.no)};
        AlertDialog.Builder alertOptions = new AlertDialog.Builder(this);
        alertOptions.setTitle(getString(R.string.permission_config_manualy));
        alertOptions.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The choice is compared by its localized text instead of by index, so both
                // entries must keep different strings.
                if(options[i].equals(DocumentActivity.this.getString(R.string.yes))){
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // This opens this app's own details page in system settings, where the user
                    // can grant a denied permission by hand.
                    Uri uri = Uri.fromParts("package", DocumentActivity.this.getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }else{
                    new Util().showLongMessageToSee( getString( R.string.permission_deny_explication), getApplicationContext() );
                    dialogInterface.dismiss();
                }
            }
        });
        alertOptions.show();
    }
    //method for verify network
    public boolean validOnlineNet(){
        ServiceThings serviceThings = new ServiceThings(getApplicationContext());
        boolean result = serviceThings.isOnlineNet();
        // On failure the user sees a blocking dialog, and the caller gets false so it can skip its
        // network action.
        if(!result){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage( R.string.no_conection)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle(R.string.no_conection_title);
            alert.show();
        }
        return result;
    }
    //method for get screen dimenssions
    private int screenHeightPixels(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
    private int screenWidthPixels(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }
    //method for to set the position corretly
    private void positionPopUp(){
        //obtenemos las proporciones basadas en la resolucion de la pantalla
        int position = screenWidthPixels();
        // This is the left margin that centers the modal horizontally. For example, with a screen
        // 1080 px wide and a modal 800 px wide, the margin is (1080 - 800) / 2 = 140. A modal that
        // has not been laid out yet reports width 0.
        position = (position - documentModal.getWidth() ) / 2;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) documentModal.getLayoutParams();
        // Only the left margin changes; the top, right and bottom margins are kept.
        params.setMargins(position, params.topMargin, params.rightMargin, params.bottomMargin);
        documentModal.setLayoutParams(params);
    }
    //method for to showe message
    private void message(String mes){
        new Util().showLongMessageToSee( mes, getApplicationContext() );
    }
}
