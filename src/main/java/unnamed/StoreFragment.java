/*
 * Builds the store screen of pass cards and purchase buttons. It shows or hides cards and buttons
 * from the bit flags returned by PurchaseStatus.getStatusFlags, and colors them for day or night
 * mode. onViewCreated binds views, caches strings and colors, mutates button backgrounds, wires
 * click listeners and observes a fragment-scoped ViewModel. Each onResume then runs
 * updateCardVisibility, applyThemeColors, startFlashSaleTimer and updateFlashSaleCards in that
 * order, and registers a BillingManager listener that onPause removes. updateCardVisibility writes
 * the isPro, isUltimate, isLifetime and isAnnualLifetime fields that the flash-sale methods read
 * afterwards.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.talvozo.chillwallpaperproject.MainActivity;

//Fragment showing the store with the purchasable passes
public class StoreFragment extends Fragment {
    /**
     * activity and appContext are set in onViewCreated and cleared in onDestroyView, while
     * mainActivity is set in onAttach and is not cleared anywhere in this class.
     */
    public FragmentActivity activity;
    public Context appContext;
    public MainActivity mainActivity;

    public ViewGroup storeMainLayout;
    /**
     * Containers bound in onViewCreated. updateCardVisibility shows and hides them, and
     * applyThemeColors styles cards found by their own, inner ids.
     */
    public ViewGroup annualPassCard, realTimeCard, dynamicWeatherCard, contributeCard, lifetimeUpgradeCard, ultimateAnnualCard;
    public Button cpButton, cpUButton, pButton, uLtButton, upgLtButton;
    public Button unlockLWButton, contributeButton, rtwMonthButton;

    public TextView cpSumText, annualPriceText, bestValueTag, annualTitleText;
    public LinearLayout flashSaleBanner;
    public TextView countdownText, flashSaleAnnualText, flashSaleUltimateText, flashSaleUltimateUpgradeText;
    /**
     * Holds the one running countdown so startFlashSaleTimer and onDestroyView can cancel it.
     */
    public CountDownTimer flashSaleTimer;

    /**
     * Each of these is the mutated background of its button, so the setTint calls in
     * applyThemeColors change only that button and not other views drawn from the same resource.
     */
    public Drawable pButtonBackground, cpButtonBackground, uLtButtonBackground, cpUButtonBackground, contributeButtonBackground;
    public ThemeColors2 themeManager;
    public PurchaseStatus purchaseStatus;

    public ActivityCallback storeViewModel;
    public ReviewFacade contextHolder;
    public String userIsProText, ultimateSummaryText, proSummaryText;
    /**
     * Resolved once in onViewCreated. applyThemeColors picks the day or night member of each pair
     * by isDayMode.
     */
    public int greyColor, enabledNightColor, pButtonDayColor, lwButtonDayColor, rtwButtonDayColor, supButtonDayColor, rtwButtonNightColor, pButtonNightColor, lwButtonNightColor, supButtonNightColor;
    /**
     * isPro, isUltimate, isLifetime and isAnnualLifetime are rewritten on every
     * updateCardVisibility call. isDayMode is rewritten by applyThemeColors and refreshState.
     */
    public boolean isPro, isUltimate, isLifetime, isAnnualLifetime, isDayMode;

    /**
     * Keeps the host as MainActivity. Any other host context throws ClassCastException carrying
     * the context's string form, so the later casts of getActivity and requireActivity to
     * MainActivity cannot fail while attached.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        } else
            //Context not being instance of mainActivity should never happen
            throw new ClassCastException(context.toString());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. The contact button gets a ContactClickListener built with this
        // fragment and the argument 3.
        View view = inflater.inflate(com.talvozo.chillwallpaperproject.R.layout.fragment_store, container, false);

        LinearLayout contactButton = view.findViewById(com.talvozo.chillwallpaperproject.R.id.contact_button_store);
        contactButton.setOnClickListener(new ContactClickListener(this, 3));
        return view;
    }

    /**
     * Only delegates to super. All view-bound cleanup lives in onDestroyView.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The timer is cancelled and dropped here so it does not tick after this point. appContext
        // is cleared as well, so methods that use it must not run after onDestroyView.
        if (flashSaleTimer != null) {flashSaleTimer.cancel(); flashSaleTimer = null;}
        activity = null;
        appContext = null;
    }

    /**
     * Runs on show and hide transactions, which do not trigger onResume. Showing the fragment
     * re-derives card visibility and colors. The isAdded check matters because applyThemeColors
     * needs an attached context.
     */
    @Override
    public final void onHiddenChanged(boolean hidden) {
        // Refresh state when fragment becomes visible.
        if (!hidden && isAdded()) {
            refreshState();
        }
    }

    @Override
    public final void onPause(){
        super.onPause();
        // This pairs with onResume: billing callbacks reach the fragment only between onResume and onPause.
        BillingManager.getInstance().listener = null;
    }

    /**
     * Recomputes the whole screen on every resume, because purchases may have changed while the
     * fragment was paused.
     */
    @Override
    public final void onResume(){
        super.onResume();

        // The host field is read once into a local and its pendingStoreResume flag is cleared
        // before any UI work.
        MainActivity ma = mainActivity;
        if (ma != null) {ma.pendingStoreResume = false;}
        
        // Refresh UI state when view resumes
        updateCardVisibility();
        applyThemeColors();
        startFlashSaleTimer();
        updateFlashSaleCards();

        // Set listener only while view is visible
        BillingManager.getInstance().listener = new StoreStateCallback(this);
    }

    /**
     * Shows the banner and starts a countdown only when BillingManager reports pro active, its
     * expiry is still ahead and neither lifetime field is set. The local isPro comes from
     * BillingManager, not from the flag-derived field. For example, an expiry 10 minutes ahead
     * gives remaining = 600000 ms for FlashSaleTimer, while a past expiry gives remaining <= 0 and
     * hides the banner.
     */
    public final void startFlashSaleTimer() {
        boolean isPro = BillingManager.getInstance().isProActive();
        long expiry = BillingManager.getInstance().getExpiryMillis();
        long remaining = expiry - System.currentTimeMillis();

        // Cancel the old countdown first, because onResume calls this every time. Otherwise two
        // timers would drive countdownText at once.
        if (flashSaleTimer != null) flashSaleTimer.cancel();

        if (isPro && remaining > 0 && !isAnnualLifetime && !isLifetime) {
            flashSaleBanner.setVisibility(View.VISIBLE);
            // CountDownTimer.start returns the timer itself, so the field keeps the running
            // instance that later calls cancel.
            flashSaleTimer = new FlashSaleTimer(this, remaining).start();
        } else {
            flashSaleBanner.setVisibility(View.GONE);
        }
    }


    /**
     * Hiding both disables the view and sets it GONE, which frees its layout space, and showing
     * reverses both. Code that calls setVisibility directly leaves the enabled state as it was.
     */
    public static void setHidden(View view, boolean hidden) {
        view.setEnabled(!hidden);
        view.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Both lookups throw when the fragment is detached. Their results stay in fields until
        // onDestroyView.
        activity = requireActivity();
        appContext = requireContext();
        storeMainLayout = (ViewGroup) view.findViewById(com.talvozo.chillwallpaperproject.R.id.storeMainLayout);

        // Later methods dereference most of these views without null checks. Only the three
        // flash-sale labels, flashSaleBanner and contributeCard are null-checked anywhere.
        annualPassCard = view.findViewById(com.talvozo.chillwallpaperproject.R.id.card_annual_pass_wrapper);
        lifetimeUpgradeCard = view.findViewById(com.talvozo.chillwallpaperproject.R.id.card_lifetime_ultimate_pass_upgrade);
        ultimateAnnualCard = view.findViewById(com.talvozo.chillwallpaperproject.R.id.card_ultimate_annual_pass_highlight);
        bestValueTag = view.findViewById(com.talvozo.chillwallpaperproject.R.id.tv_best_value_tag);
        realTimeCard = view.findViewById(com.talvozo.chillwallpaperproject.R.id.real_time_card);
        cpSumText = view.findViewById(com.talvozo.chillwallpaperproject.R.id.ul_c_p_sum);
        cpButton = view.findViewById(com.talvozo.chillwallpaperproject.R.id.ul_cp_button);
        pButton = view.findViewById(com.talvozo.chillwallpaperproject.R.id.ul_p_button);
        cpUButton = view.findViewById(com.talvozo.chillwallpaperproject.R.id.ul_cp_u_button);
        uLtButton = view.findViewById(com.talvozo.chillwallpaperproject.R.id.ul_u_lt_button);
        upgLtButton = view.findViewById(com.talvozo.chillwallpaperproject.R.id.ul_upg_lt_button);
        rtwMonthButton = view.findViewById(com.talvozo.chillwallpaperproject.R.id.ul_r_t_w_button_month);
        dynamicWeatherCard = view.findViewById(com.talvozo.chillwallpaperproject.R.id.dynamic_weather_card);
        contributeCard = view.findViewById(com.talvozo.chillwallpaperproject.R.id.card_contribute);
        unlockLWButton = view.findViewById(com.talvozo.chillwallpaperproject.R.id.unlock_l_w_button);
        contributeButton = view.findViewById(com.talvozo.chillwallpaperproject.R.id.contribute_button);
        LinearLayout contactButton = view.findViewById(com.talvozo.chillwallpaperproject.R.id.contact_button);

        annualPriceText = view.findViewById(com.talvozo.chillwallpaperproject.R.id.tv_price_annual);
        TextView weatherProPriceText = view.findViewById(com.talvozo.chillwallpaperproject.R.id.tv_weather_pro_price);
        TextView weatherSyncPriceText = view.findViewById(com.talvozo.chillwallpaperproject.R.id.tv_weather_sync_price);
        annualTitleText = view.findViewById(com.talvozo.chillwallpaperproject.R.id.tv_title_annual);
        TextView weatherProDetailText = view.findViewById(com.talvozo.chillwallpaperproject.R.id.tv_weather_pro_detail);
        flashSaleBanner = view.findViewById(com.talvozo.chillwallpaperproject.R.id.layout_flash_sale_banner);
        countdownText = view.findViewById(com.talvozo.chillwallpaperproject.R.id.tv_countdown_timer);
        // These three are searched inside their own card rather than the whole layout. The
        // ultimate card and the upgrade card both hold an id tv_flash_sale_ultimate, so scoping
        // the search picks each card's own copy.
        flashSaleAnnualText = annualPassCard.findViewById(com.talvozo.chillwallpaperproject.R.id.tv_flash_sale_annual);
        flashSaleUltimateText = ultimateAnnualCard.findViewById(com.talvozo.chillwallpaperproject.R.id.tv_flash_sale_ultimate);
        flashSaleUltimateUpgradeText = lifetimeUpgradeCard.findViewById(com.talvozo.chillwallpaperproject.R.id.tv_flash_sale_ultimate);
        ImageButton closeButton = view.findViewById(com.talvozo.chillwallpaperproject.R.id.btn_close);
        closeButton.setOnClickListener(new CloseClickListener(6, this, closeButton));

        // mutate gives each button a drawable of its own. The rtwMonthButton background is mutated
        // but not kept, so applyThemeColors never tints it.
        pButtonBackground = pButton.getBackground().mutate();
        cpButtonBackground = cpButton.getBackground().mutate();
        cpUButtonBackground = cpUButton.getBackground().mutate();
        uLtButtonBackground = uLtButton.getBackground().mutate();
        rtwMonthButton.getBackground().mutate();

        contributeButtonBackground = contributeButton.getBackground().mutate();
        
        // Initialize ThemeColors and apply default text colors
        themeManager = ThemeColors2.getInstance(appContext);
        if (storeMainLayout != null) {
            themeManager.applyTextColorsForMode(this.activity, storeMainLayout);
        }
        
        // Initialize PurchaseStatus
        purchaseStatus = PurchaseStatus.getInstance(appContext);

        String becomeFeatureText = getString(com.talvozo.chillwallpaperproject.R.string.become_p);
        // Only these three strings are kept in fields. updateCardVisibility sets them as button
        // text and summary text.
        userIsProText = getString(com.talvozo.chillwallpaperproject.R.string.user_is_p);
        String realTimeSummaryText = getString(com.talvozo.chillwallpaperproject.R.string.p_summary_l);
        String proTitleUpperText = getString(com.talvozo.chillwallpaperproject.R.string.p_title_ul);
        String ultimateSummaryLecture = getString(com.talvozo.chillwallpaperproject.R.string.c_p_lt_sum_l);
        ultimateSummaryText = getString(com.talvozo.chillwallpaperproject.R.string.c_p_lt_sum_ul);
        proSummaryText = getString(com.talvozo.chillwallpaperproject.R.string.p_sum_ul);
        String realTimeWeatherSummaryText = getString(com.talvozo.chillwallpaperproject.R.string.r_t_w_sum_ul);
        String realTimeWeatherSummaryLongText = getString(com.talvozo.chillwallpaperproject.R.string.r_t_w_sum_l);
        
        // getColor resolves against the current configuration, so colors chosen for a day or night
        // resource qualifier are fixed for this view's lifetime.
        greyColor = appContext.getColor(com.talvozo.chillwallpaperproject.R.color.grey);
        enabledNightColor = appContext.getColor(com.talvozo.chillwallpaperproject.R.color.ui_enabled_night);
        pButtonDayColor = appContext.getColor(com.talvozo.chillwallpaperproject.R.color.p_button_color_day);
        lwButtonDayColor = appContext.getColor(com.talvozo.chillwallpaperproject.R.color.l_w_button_color_day);
        supButtonDayColor = appContext.getColor(com.talvozo.chillwallpaperproject.R.color.sup_button_color_day);
        pButtonNightColor = appContext.getColor(com.talvozo.chillwallpaperproject.R.color.p_button_color_night);
        lwButtonNightColor = appContext.getColor(com.talvozo.chillwallpaperproject.R.color.l_w_button_color_night);
        supButtonNightColor = appContext.getColor(com.talvozo.chillwallpaperproject.R.color.sup_button_color_night);
        rtwButtonDayColor = appContext.getColor(com.talvozo.chillwallpaperproject.R.color.r_t_w_button_color_day2);
        rtwButtonNightColor = appContext.getColor(com.talvozo.chillwallpaperproject.R.color.r_t_w_button_color_night2);

        // Each button gets its own StoreClickListener instance that holds this fragment.
        pButton.setOnClickListener(new StoreClickListener(this));
        cpButton.setOnClickListener(new StoreClickListener(this));

        // The cast relies on the MainActivity check made in onAttach. Billing is initialized with
        // this fragment's root view.
        MainActivity mainHost = (MainActivity) requireActivity();
        // Billing initialization logic
        mainHost.initializeBilling(view);

        // Scoped to this fragment's ViewModelStore, so the instance is not shared with other
        // fragments of the activity.
        storeViewModel = new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory(),
                getDefaultViewModelCreationExtras()).get(ActivityCallback.class);
        
        contextHolder = new ReviewFacade(0);
        contextHolder.context = appContext;

        // The local named activity hides the field of the same name. When the host has a
        // playBillingManager, that manager's uiListener is pointed at this fragment's ViewModel.
        MainActivity activity = (MainActivity) getActivity();
        PlayBillingManager bm;
        if (activity != null && (bm = activity.playBillingManager) != null) {
            bm.uiListener = storeViewModel;
        }
        // Observing with the view lifecycle owner removes the observer when the view is destroyed,
        // so each view creation registers exactly one StoreStateCallback for storeState.
        storeViewModel.storeState.observe(getViewLifecycleOwner(), new StoreStateCallback(this));
    }

    /**
     * The local isPro comes from BillingManager, not from the field. Not pro hides all three
     * labels. Pro hides the annual label when flag bit 1 or PurchaseFlags.hasAnnualFlag is set and
     * shows both ultimate labels. Either lifetime field then hides all three. Example: flags = 1,
     * pro active and no lifetime gives annual hidden, ultimate and upgrade shown.
     */
    public final void updateFlashSaleCards() {
        BillingManager bm = BillingManager.getInstance();
        boolean isPro = bm.isProActive();
        // purchaseStatus must already be set by onViewCreated, because it is used before any null check.
        int flags = purchaseStatus.getStatusFlags();
        
        // purchaseStatus.getStatusFlags has already run above, so this guard stops only the label
        // changes.
        if (flashSaleAnnualText == null || flashSaleUltimateText == null || flashSaleUltimateUpgradeText == null) return;

        if (!isPro) {
            setHidden(flashSaleAnnualText, true);
            setHidden(flashSaleUltimateText, true);
            setHidden(flashSaleUltimateUpgradeText, true);
        } else {
            // Annual Pass Card
            boolean userHasAnnualPass = (flags & 1) != 0 || PurchaseFlags.hasAnnualFlag(flags);
            setHidden(flashSaleAnnualText, userHasAnnualPass);
            
            setHidden(flashSaleUltimateText, false);
            setHidden(flashSaleUltimateUpgradeText, false);
        }

        // Lifetime owners never see flash sale labels
        if (isAnnualLifetime || isLifetime) {
            setHidden(flashSaleAnnualText, true);
            setHidden(flashSaleUltimateText, true);
            setHidden(flashSaleUltimateUpgradeText, true);
        }
    }

    /**
     * Returns without change until onViewCreated has set purchaseStatus. The blocks run in
     * sequence and later ones overwrite visibility set by earlier ones. A view hidden on one call
     * is shown again only where a later block explicitly unhides it.
     */
    public final void updateCardVisibility() {
        PurchaseStatus ps = purchaseStatus;
        if (ps == null) return;
        
        int flags = ps.getStatusFlags();
        
        // Each boolean is a single bit test, and three of them accept any of several bits.
        // Example: flags = 4097 sets bit 1 and bit 4096, giving isPro true and isLifetime true
        // before the override below.
        boolean pass = (flags & 128) != 0;
        isPro = (flags & 1) != 0;
        boolean isUltimateFlags = (flags & 32) != 0;
        isUltimate = (flags & 64) != 0 || (flags & 8192) != 0;
        isLifetime = (flags & 512) != 0 || (flags & 4096) != 0 || (flags & 32768) != 0;
        isAnnualLifetime = (flags & 256) != 0 || (flags & 16384) != 0;
        boolean weatherPro = (flags & 16) != 0;
        boolean rtwMonth = (flags & 1024) != 0;
        boolean rtwYear = (flags & 2048) != 0;
        boolean rtlLt = (flags & 4) != 0;
        boolean rtwDisrupted = (flags & 2) != 0;

        // Lifetime flags override standard Pro/Ultimate flags
        if (isLifetime || isAnnualLifetime) {
            // We set these to false HERE to prevent standard Pro/Ultimate blocks from executing
            isPro = false;
            // The cleared values stay in the fields after this method, so later isPro checks here
            // and in other methods also see false. With flags = 513 (bits 1 and 512), the Pro
            // block and the isPro title block below are skipped.
            isUltimate = false;
        }

        // Every later reference to this card also hides it, so in this method it ends hidden for
        // any flags.
        setHidden(lifetimeUpgradeCard, true);

        if (isUltimateFlags) {
            setHidden(annualPassCard, false);
            setHidden(annualPriceText, true);
            setHidden(upgLtButton, true);
            setHidden(cpButton, true);
            setHidden(lifetimeUpgradeCard, true);
            cpButton.setText(userIsProText);
            bestValueTag.setVisibility(View.GONE);
            // isPro can be true here, since bit 32 and bit 1 are independent, so the summary text
            // depends on both.
            cpSumText.setText(isPro ? proSummaryText : ultimateSummaryText);
        }

        // Runs after the lifetime override, so only non-lifetime users reach it. cpUButton stays
        // visible for isUltimate alone and is hidden when isPro is set.
        if (isUltimate || isPro) {
            setHidden(annualPassCard, false);
            setHidden(uLtButton, true);
            setHidden(upgLtButton, false);
            setHidden(annualPriceText, true);
            setHidden(cpButton, true);
            setHidden(pButton, true);
            setHidden(cpUButton, isPro);
            setHidden(realTimeCard, false);
            TextView wpt = ultimateAnnualCard.findViewById(com.talvozo.chillwallpaperproject.R.id.tv_title_ultimate);
            wpt.setText(getString(com.talvozo.chillwallpaperproject.R.string.up_ult));

            annualTitleText.setText(getString(com.talvozo.chillwallpaperproject.R.string.ult_act));
            cpButton.setText(userIsProText);
            cpSumText.setText(isPro ? proSummaryText : ultimateSummaryText);
            bestValueTag.setVisibility(View.GONE);
        }

        // This block uses setVisibility directly on cpUButton, upgLtButton and uLtButton, so their
        // enabled state stays as the last setHidden left it.
        if (pass) {
            setHidden(ultimateAnnualCard, false);
            setHidden(annualPassCard, false);
            setHidden(annualPriceText, true);
            setHidden(cpButton, true);
            bestValueTag.setVisibility(View.GONE);
            cpUButton.setVisibility(View.GONE);
            TextView wpt = ultimateAnnualCard.findViewById(com.talvozo.chillwallpaperproject.R.id.tv_title_ultimate);
            wpt.setText(getString(com.talvozo.chillwallpaperproject.R.string.ult_act_yr));
            dynamicWeatherCard.setVisibility(View.GONE);
            
            if (isPro) {
                upgLtButton.setVisibility(View.VISIBLE);
                uLtButton.setVisibility(View.GONE);
            }
        }
        
        // Lifetime users see only the ultimate card with its lifetime title and with the
        // tv_price_ultimate_sub text removed. The annual card and all upgrade buttons are hidden.
        if (isAnnualLifetime || isLifetime) {
            setHidden(annualPassCard, true);
            setHidden(lifetimeUpgradeCard, true);
            setHidden(uLtButton, true);
            setHidden(cpUButton, true);
            setHidden(upgLtButton, true);

            setHidden(ultimateAnnualCard, false);

            cpUButton.setVisibility(View.GONE);
            TextView title = ultimateAnnualCard.findViewById(com.talvozo.chillwallpaperproject.R.id.tv_title_ultimate);
            title.setText(getString(com.talvozo.chillwallpaperproject.R.string.ult_act_lt));
            TextView durationValue = ultimateAnnualCard.findViewById(com.talvozo.chillwallpaperproject.R.id.tv_price_ultimate_sub);
            durationValue.setVisibility(View.GONE);

            dynamicWeatherCard.setVisibility(View.GONE);
        }
        
        // Ultimate Upgrade Card Logic (MUST BE AFTER OTHER BLOCKS TO OVERRIDE GLOBAL TITLES)
        if (isPro) {
            annualTitleText.setText(getString(com.talvozo.chillwallpaperproject.R.string.c_p_lt_tt));
            setHidden(dynamicWeatherCard, true);
        }

        View realTimeView = realTimeCard;
        // These lookups search only inside realTimeCard. The local rtwMonthButton hides the field
        // of the same name.
        TextView weatherProPriceText = realTimeView.findViewById(com.talvozo.chillwallpaperproject.R.id.tv_weather_pro_price);
        Button rtwMonthButton = realTimeView.findViewById(com.talvozo.chillwallpaperproject.R.id.ul_r_t_w_button_month);
        Button rtwYearButton = realTimeView.findViewById(com.talvozo.chillwallpaperproject.R.id.ul_r_t_w_button_year);
        Button rtwLifetimeButton = realTimeView.findViewById(com.talvozo.chillwallpaperproject.R.id.ul_r_t_w_button_lt);
        
        // The three flags add up: weatherPro hides the month button, rtwMonth hides month and
        // year, and rtwYear hides all three and, when isPro, the ultimate card. Any of them sets
        // the price text to the unlocked string. Otherwise it shows become_u.
        if (weatherPro || rtwMonth || rtwYear) {
            if (weatherPro) {
                setHidden(rtwMonthButton, true);
            }
            if (rtwMonth) {
                setHidden(rtwMonthButton, true);
                setHidden(rtwYearButton, true);
            }
            if (rtwYear) {
                setHidden(rtwMonthButton, true);
                setHidden(rtwYearButton, true);
                setHidden(rtwLifetimeButton, true);
                weatherProPriceText.setText(getString(com.talvozo.chillwallpaperproject.R.string.unlocked));
                
                if (isPro) {
                     setHidden(lifetimeUpgradeCard, true);
                     setHidden(ultimateAnnualCard, true);
                }

            }
            TextView textView = realTimeView.findViewById(com.talvozo.chillwallpaperproject.R.id.tv_weather_pro_price);
            textView.setText(getString(com.talvozo.chillwallpaperproject.R.string.unlocked));
        } else {
           weatherProPriceText.setText(getString(com.talvozo.chillwallpaperproject.R.string.become_u));
        }

        // Runs after the isUltimate or isPro block, which may have shown realTimeCard, so lifetime
        // users always end with it hidden.
        if (isLifetime || isAnnualLifetime) {
            setHidden(realTimeCard, true);
        }

        // Repeated here so that the pass flag hides these buttons even when the weather flags
        // above did not.
        if (pass) {
            setHidden(rtwMonthButton, true);
            setHidden(rtwYearButton, true);
        }

        // As the last statement touching this card, it sets the card's final state. isPro and
        // isUltimate are the values after the override. With flags = 512 only, the card set GONE
        // in the lifetime block is shown again, since none of the listed conditions hold.
        setHidden(dynamicWeatherCard, rtwDisrupted || rtlLt || rtwYear || isAnnualLifetime || isPro || isUltimate);

    }

    public final void applyThemeColors() {
        // Returns before any view work unless the fragment is added and onViewCreated has bound
        // the layout.
        if (!isAdded() || storeMainLayout == null) return;
        // Reuses the cached theme manager, or fetches the instance through the application context
        // when none is cached.
        ThemeColors2 themeColors = themeManager != null ? themeManager : ThemeColors2.getInstance(requireContext().getApplicationContext());
        themeManager = themeColors;

        isDayMode = themeManager.isLightBackground();
        
        // Define colors once based on day/night mode
        final int enabledTextColor = isDayMode ? greyColor : enabledNightColor;
        final int transparentEdgeColor = appContext.getColor(com.talvozo.chillwallpaperproject.R.color.transparent_edges);
        final int whiteTransparentEdgeColor = appContext.getColor(com.talvozo.chillwallpaperproject.R.color.transparent_edges_light);
        final int edgesColor = isDayMode ? transparentEdgeColor : whiteTransparentEdgeColor;

        
        // Apply text colors to all text views
        themeManager.applyTextColorsForMode(this.activity, storeMainLayout);
        themeManager.applyIconTints(storeMainLayout, enabledTextColor);
        
        // Apply enabled state color to icons
        if (getView() != null) {
            themeManager.applyIconTints(ultimateAnnualCard, enabledTextColor);
        }

        // Apply card borders and scrims
        final int chillCardScrim = appContext.getColor(isDayMode ? com.talvozo.chillwallpaperproject.R.color.chill_card_scrim_day : com.talvozo.chillwallpaperproject.R.color.chill_card_scrim_night);
        final int ultimateCardScrim = appContext.getColor(isDayMode ? com.talvozo.chillwallpaperproject.R.color.dynamic_weather_card_scrim_day : com.talvozo.chillwallpaperproject.R.color.dynamic_weather_card_scrim_night);

        View root = requireView();

        // Borders go on the inner card views found by their own ids, not on the wrapper fields
        // bound in onViewCreated. The realTimeWeather card gets a border but no scrim.
        // contributeCard is the bound field, null-checked.
        ViewGroup annualPassCard = root.findViewById(com.talvozo.chillwallpaperproject.R.id.card_annual_pass);
        CardStyler.applyBorder(activity, annualPassCard, isDayMode ? pButtonDayColor : pButtonNightColor, 3);
        CardStyler.applyScrim(activity, annualPassCard, chillCardScrim);

        ViewGroup realTimeWeatherCard = root.findViewById(com.talvozo.chillwallpaperproject.R.id.card_real_time_weather);
        CardStyler.applyBorder(activity, realTimeWeatherCard, isDayMode ? rtwButtonDayColor : rtwButtonNightColor, 3);
         
        ViewGroup ultimateAnnualPassCard = root.findViewById(com.talvozo.chillwallpaperproject.R.id.card_ultimate_annual_pass_highlight);
        CardStyler.applyBorder(activity, ultimateAnnualPassCard, isDayMode ? rtwButtonDayColor : rtwButtonNightColor, 3);
                 
        ViewGroup dynamicWeatherCard = root.findViewById(com.talvozo.chillwallpaperproject.R.id.card_weather_sync);
        CardStyler.applyBorder(activity, dynamicWeatherCard, edgesColor, 1);
        CardStyler.applyScrim(activity, dynamicWeatherCard, ultimateCardScrim);

        ViewGroup contributeCard = this.contributeCard;
        if (contributeCard != null) {
            CardStyler.applyBorder(activity, contributeCard, edgesColor, 3);
            CardStyler.applyScrim(activity, contributeCard, chillCardScrim);
        }
        
        // These tint the mutated backgrounds from onViewCreated, and setBackground reapplies them.
        cpButtonBackground.setTint(isDayMode ? lwButtonDayColor : lwButtonNightColor);
        cpButton.setBackground(cpButtonBackground);

        pButtonBackground.setTint(isDayMode ? pButtonDayColor : pButtonNightColor);
        pButton.setBackground(pButtonBackground);
        
        // Apply transparent background with a 1.5dp border to unlockLWButton (Material Button)
        if (unlockLWButton instanceof com.google.android.material.button.MaterialButton) {
            com.google.android.material.button.MaterialButton materialButton =
                (com.google.android.material.button.MaterialButton) unlockLWButton;
            materialButton.setBackgroundTintList(android.content.res.ColorStateList.valueOf(android.graphics.Color.TRANSPARENT));
            materialButton.setStrokeColor(android.content.res.ColorStateList.valueOf(edgesColor));
            // Convert 1.5dp to pixels
            float density = getResources().getDisplayMetrics().density;
            // Adding 0.5 before the int cast rounds to the nearest pixel. Density 2.0 gives 3.5,
            // which becomes 3 px, and density 3.0 gives 5 px.
            int strokeWidthPx = (int) (1.5f * density + 0.5f);
            materialButton.setStrokeWidth(strokeWidthPx);
        }
        unlockLWButton.setTextColor(enabledTextColor);

        uLtButtonBackground.setTint(Color.BLACK);
        uLtButton.setBackground(uLtButtonBackground);

        cpUButtonBackground.setTint(isDayMode ? lwButtonDayColor : lwButtonNightColor);
        cpUButton.setBackground(cpUButtonBackground);

        contributeButtonBackground.setTint(isDayMode ? supButtonDayColor : supButtonNightColor);
        contributeButton.setBackground(contributeButtonBackground);
        
        // Reads the sceneIndexKey preference, which defaults to 0. When it equals 8, the contact
        // text and icon use enabledNightColor whatever the day mode.
        boolean isScene8Active = PreferenceManager.getDefaultSharedPreferences(appContext).getInt(getString(com.talvozo.chillwallpaperproject.R.string.sceneIndexKey), 0) == 8;
        
        // Contact button text and icon colors
        TextView contactButtonTextView = root.findViewById(com.talvozo.chillwallpaperproject.R.id.store_contact_text);
        contactButtonTextView.setTextColor(isScene8Active ? enabledNightColor : enabledTextColor);
        
        ImageView contactButtonImageView = root.findViewById(com.talvozo.chillwallpaperproject.R.id.store_contact_icon);
        Drawable drawable = contactButtonImageView.getDrawable();
        if (drawable != null) {
            // mutate keeps the tint from changing the same drawable used by other views.
            drawable = drawable.mutate();
            drawable.setTint(isScene8Active ? enabledNightColor : enabledTextColor);
            contactButtonImageView.setImageDrawable(drawable);
        }

        // Explicit white text on the flash sale banner and lifetime buttons
        if (flashSaleBanner != null) {
            // Only direct TextView children of the banner become white, and TextViews nested
            // deeper keep the mode colors set above.
            for (int i = 0; i < flashSaleBanner.getChildCount(); i++) {
                View child = flashSaleBanner.getChildAt(i);
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(Color.WHITE);
                }
            }
        }
        uLtButton.setTextColor(Color.WHITE);
        upgLtButton.setTextColor(Color.WHITE);
    }

    /**
     * Used by onHiddenChanged. It neither restarts the countdown nor updates the flash-sale
     * labels, as onResume does. applyThemeColors recomputes isDayMode anyway, so the first line
     * only matters when applyThemeColors returns early.
     */
    public final void refreshState() {
        if (themeManager != null) isDayMode = themeManager.isLightBackground();
        updateCardVisibility();
        applyThemeColors();
    }



}
