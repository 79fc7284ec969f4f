/*
 * Hosts the app's screens in one container and switches between them from a sliding side menu.
 * onCreate shows a first screen chosen from the launching intent's action, then builds the side
 * menu; after that, each menu item calls displayView with its index, which swaps the fragment in
 * R.id.main_fragment and adds it to the back stack. The arrays titles and images and the switch in
 * displayView share the same index, so item i always opens screen i. All touches pass through the
 * menu object, and back presses cancel the shared background tasks before popping a screen.
 */
package com.pellavik.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;

import com.pellavik.Agenda_category;
import com.pellavik.Async_Manager.AsyncManager;
import com.pellavik.Avisos_category;
import com.pellavik.Contacta_Secreteria;
import com.pellavik.Contacto_fragment;
import com.pellavik.Enlance_Fragment;
import com.pellavik.Equipo_fragment;
import com.pellavik.Main_Screen;
import com.pellavik.Noticias_new;
import com.pellavik.Offer_Educative_Fragment;
import com.pellavik.R;
import com.pellavik.Routa;
import com.pellavik.Setting;
import com.pellavik.Survey_List;
import com.pellavik.Utils.FragmentDrawer;
import com.pellavik.Web_Activity;
import com.pellavik.comedor;
import com.pellavik.reside_menue.ResideMenu;
import com.pellavik.reside_menue.ResideMenuItem;
import com.pellavik.test_fragment;

public class Navigation extends AppCompatActivity {
    AppCompatActivity _Activity;
    private FragmentDrawer drawerFragment;
    private ResideMenu resideMenu;
    /**
     * Request code sent with every location permission request, so the permission result can be
     * told apart from other requests.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION =99;
    /**
     * Index i is the label of menu item i and also the position its click listener passes to
     * displayView, so these three must stay in the same order.
     */
    String[] titles = {"Inicio", "Noticias", "Nuestro Cole","Equipo", "Oferta Educativa", "Comedor",
            "Contacto", "Siguenos","Online","Agenda",
            "Mis Avisos", "Solicitar Tutoría", "Contacta con Secretaría","Encuesta Padres", "Rutas Bus", "Ajustes"};
    /**
     * Icon for menu item i, read by Create_Reside_Menue at indices 0 to 15 alongside titles.
     */
    int[] images = {R.drawable.inicio_whitw, R.drawable.notice_white, R.drawable.cole_image, R.drawable.equipo_white,
            R.drawable.ofertas,R.drawable.comedor_white, R.drawable.contacto_white, R.drawable.link, R.drawable.link,
            R.drawable.agenda_white1,R.drawable.avisos_white,
            R.drawable.tutoria,R.drawable.secrateria, R.drawable.consulta_menu,R.drawable.rutas_white,
            R.drawable.setting_white,R.drawable.setting_white
    };
    private Toolbar mToolbar;

    /**
     * Each item is kept in a field so a click listener can be attached after it has been added to
     * the menu.
     */
    private ResideMenuItem _Inicio;
    private ResideMenuItem _Noticias;
    private ResideMenuItem _Nuestro;
    private ResideMenuItem _Equipo;
    private ResideMenuItem _Oferta;
    private ResideMenuItem _Comedor;
    private ResideMenuItem _Contacto;
    private ResideMenuItem _Siguenos;
    private ResideMenuItem _Itaca;
    private ResideMenuItem _Agenda;
    private ResideMenuItem _Avisos;
    private ResideMenuItem _Solicitar;
    private ResideMenuItem _Secretaria;
    private ResideMenuItem _Encuesta;
    private ResideMenuItem _Rutas;
    private ResideMenuItem _Ajustes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The toolbar's navigation icon acts as the menu button; its click listener below opens
        // the side menu.
        mToolbar.setNavigationIcon(R.drawable.drawer_meue);
        // Asks for location permission each time the screen is created while it is not granted;
        // onCreate does not wait for the answer.
        checkLocationPermission();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // This call replaces the flags from the line before, so the window ends up with
        // LAYOUT_STABLE plus LAYOUT_HIDE_NAVIGATION.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swipes in direction 0 may have been disabled by a screen such as
                // Nuestro_cole_Activity, so they are turned back on before the menu opens from
                // that side.
                resideMenu.setSwipeDirectionEnable(0);
                resideMenu.openMenu(0);
            }
        });
        // The intent action picks the first screen: "Avisos" opens position 10, any other non-null
        // action opens the agenda (9), and no action opens the start screen (0). This runs before
        // Create_Reside_Menue, so resideMenu is still null here, which is why cases 0, 9 and 10 of
        // displayView check it.
        Intent i = getIntent();
        String Name;
        if (i.getAction() != null) {
            Name = i.getAction();
            System.out.println("PUSH" + Name);
            if (Name.equals("Avisos")) {
                // Clearing the action means any later read of this same intent finds no action and
                // falls back to the start screen.
                i.setAction(null);
                displayView(10);
            } else {
                displayView(9);
            }
        } else {
            displayView(0);
        }
        // Built after the first screen; dispatchTouchEvent uses resideMenu, so touches depend on
        // this having run.
        Create_Reside_Menue();
    }

    /**
     * Returns true only when the permission is already granted. False means either the explanation
     * dialog or the system request has been started, and the user's answer arrives later under
     * request code 99.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {


            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.

                new AlertDialog.Builder(this)
                        .setTitle("PERMISOS DE LOCALIZACIÓN")
                        .setMessage("Necesaria su ubicación para el correcto funcionamiento en incidencias urbanas y SOS\n")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            // Runs only after the user taps "Ok" on the explanation, so the system
                            // request follows the dialog instead of appearing over it.
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(Navigation.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Creates the side menu, attaches it to this activity and fills it with items. Guests see
     * eight items; when the "login1" preferences hold a "status" key, seven more are added after
     * them. Every item's click listener calls displayView with the index that item was built from.
     */
    public void Create_Reside_Menue() {
        resideMenu = new ResideMenu(this);
        resideMenu.setBackground(R.drawable.menue_back);
        resideMenu.attachToActivity(this);

        // menuListener is a field initializer, so it is already set when this runs.
        resideMenu.setMenuListener(menuListener);
        resideMenu.setSwipeDirectionDisable(1);
        resideMenu.setScaleValue(0.6f);

        _Inicio = new ResideMenuItem(this, images[0], titles[0]);
        _Noticias = new ResideMenuItem(this, images[1], titles[1]);
        _Nuestro = new ResideMenuItem(this, images[2], titles[2]);
        _Equipo = new ResideMenuItem(this, images[3], titles[3]);
        _Oferta = new ResideMenuItem(this, images[4], titles[4]);
        _Comedor = new ResideMenuItem(this, images[5], titles[5]);
        _Contacto = new ResideMenuItem(this, images[6], titles[6]);
        _Siguenos = new ResideMenuItem(this, images[7], titles[7]);
        _Itaca = new ResideMenuItem(this, images[8], titles[8]);
        _Agenda = new ResideMenuItem(this, images[9], titles[9]);
        _Avisos = new ResideMenuItem(this, images[10], titles[10]);
        _Solicitar = new ResideMenuItem(this, images[11], titles[11]);
        _Secretaria = new ResideMenuItem(this, images[12], titles[12]);
        _Encuesta = new ResideMenuItem(this, images[13], titles[13]);
        _Rutas = new ResideMenuItem(this, images[14], titles[14]);
        _Ajustes = new ResideMenuItem(this, images[15], titles[15]);

        // Items are added in this order, which is the order they appear in the menu.
        resideMenu.addMenuItem(_Inicio, 0);
        resideMenu.addMenuItem(_Noticias, 0);
        resideMenu.addMenuItem(_Nuestro, 0);
        resideMenu.addMenuItem(_Equipo, 0);
        resideMenu.addMenuItem(_Oferta, 0);
        resideMenu.addMenuItem(_Comedor, 0);
        resideMenu.addMenuItem(_Contacto, 0);
        resideMenu.addMenuItem(_Itaca, 0);

        // Only the presence of "status" is checked, not its value.
        SharedPreferences shared = getSharedPreferences("login1", MODE_PRIVATE);
        if (shared.contains("status")) {
            // logged-in users get the extra menu items
            resideMenu.addMenuItem(_Agenda, 0);
            resideMenu.addMenuItem(_Avisos, 0);
            resideMenu.addMenuItem(_Solicitar, 0);
            resideMenu.addMenuItem(_Secretaria, 0);
            resideMenu.addMenuItem(_Encuesta, 0);
            resideMenu.addMenuItem(_Rutas, 0);
            resideMenu.addMenuItem(_Ajustes, 0);
        }
        // Each listener passes the same index used to build the item from titles and images.
        _Inicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayView(0);
            }
        });

        _Noticias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                displayView(1);
            }
        });
        _Nuestro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayView(2);
            }
        });
        _Equipo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayView(3);
            }
        });
        _Oferta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayView(4);
            }
        });
        _Comedor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayView(5);
            }
        });
        _Contacto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayView(6);
            }
        });
        _Siguenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayView(7);
            }
        });
        _Itaca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayView(8);
            }
        });
        _Agenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayView(9);
            }
        });

        _Avisos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayView(10);
            }
        });
        _Solicitar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayView(11);
            }
        });
        _Secretaria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayView(12);
            }
        });
        _Encuesta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayView(13);
            }
        });
        _Rutas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayView(14);
            }
        });
        _Ajustes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayView(15);
            }
        });
    }

    /**
     * Both callbacks are empty; opening and closing the menu triggers nothing else here.
     */
    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void openMenu() {
        }

        @Override
        public void closeMenu() {
        }
    };

    /**
     * Builds a new fragment for the given position, closing the menu first, and puts it into
     * R.id.main_fragment. Positions 0 to 15 match the menu items; a new fragment is created on
     * every call, even for the screen already shown.
     */
    public void displayView(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                // Positions 0, 9 and 10 can be reached from onCreate before the menu exists, so
                // only they guard against a null resideMenu.
                if (resideMenu != null) {
                    resideMenu.closeMenu();
                }
                fragment = new Main_Screen();
                break;
            case 1:
                resideMenu.closeMenu();
                fragment = new Noticias_new();
                break;
            case 2:
                resideMenu.closeMenu();
                fragment = new Nuestro_cole_Activity();
                break;
            case 3:
                resideMenu.closeMenu();
                fragment = new Equipo_fragment();
                break;

            case 4:
                resideMenu.closeMenu();
                fragment = new Offer_Educative_Fragment();
                break;
            case 5:
                resideMenu.closeMenu();
                fragment = new comedor();
                break;
            case 6:
                resideMenu.closeMenu();
                fragment = new Contacto_fragment();
                break;
            case 7:
                resideMenu.closeMenu();
                fragment = new Enlance_Fragment();
                break;
            case 8:
                resideMenu.closeMenu();
                // The "Online" item has no screen of its own: it opens Web_Activity and passes the
                // page address and the type through the arguments "link" and "type".
                String url = " http://school-app.example/adminpannel/social.html";
                fragment = new Web_Activity();
                String type = "Online";
                Bundle bundle = new Bundle();
                bundle.putString("link", url);
                bundle.putString("type", type);
                fragment.setArguments(bundle);
                break;
            case 9:
                if (resideMenu != null) {
                    resideMenu.closeMenu();
                }
                fragment = new Agenda_category();
                break;
            case 10:
                if (resideMenu != null) {
                    resideMenu.closeMenu();
                }
                fragment = new Avisos_category();
                break;

            case 11:
                resideMenu.closeMenu();
                fragment = new test_fragment();
                break;
            case 12:
                resideMenu.closeMenu();
                fragment = new Contacta_Secreteria();
                break;
            case 13:
                resideMenu.closeMenu();
                fragment = new Survey_List();
                break;
            case 14:
                resideMenu.closeMenu();
                fragment = new Routa();
                break;
            case 15:
                resideMenu.closeMenu();
                fragment = new Setting();

                break;

            // A position outside 0 to 15 leaves fragment null, so the current screen stays as it
            // is.
            default:
                break;
        }

        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Every screen, including the first one, becomes a back stack entry, so the back
            // button returns to the previous screen.
            transaction.replace(R.id.main_fragment, fragment).addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Cancels every task started through AsyncManager, then pops one screen. If nothing is left,
     * for example when only the first screen was on the stack (1 entry becomes 0), the activity
     * finishes instead of showing an empty container.
     */
    @Override
    public void onBackPressed() {
        // The screen that comes back starts its own tasks, which must keep running
        AsyncManager.cancelAllTasks();
        super.onBackPressed();
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        }
    }

    /**
     * Every touch on the activity is routed through the side menu, which needs resideMenu to be
     * set by onCreate first.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return resideMenu.dispatchTouchEvent(ev);
    }

    /**
     * Lets hosted fragments reach the shared menu, as Nuestro_cole_Activity does to turn off one
     * swipe direction.
     */
    public ResideMenu getResideMenu()
    {
        return resideMenu;
    }

}
