/*
 * Builds a premium-subscription screen entirely in code. It has a buy tab that starts a
 * mobile-money payment, a code tab that activates an existing code, and a result card that shows
 * the active code and its expiry. A purchase runs startPayment, then checkStatus (from onResume or
 * the restored pay button), then handleStatus turns a status JSON into the next step, which may
 * open the account-choice dialog and call finalizePayment. The code tab goes straight to that
 * dialog. Network replies are handed, with this activity, to PaymentDownloadCallback or
 * CodeActivationCallback. The pending transaction reference lives both in pendingTxRef and in the
 * private PaymentPrefs store, and one loading dialog is reused across every step.
 */
package com.belvifen.mifistatut;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.callbacks.CodeActivationCallback;
import app.callbacks.PaymentDownloadCallback;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import androidx.appcompat.app.AppCompatActivity;

import app.main.AccessManager;
import app.main.Strings;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.util.ViewUtils;

import com.google.gson.JsonObject;

/**
 * Screen activity whose views are all created in onCreate and kept in public fields, so the
 * callbacks it passes itself to can reach them; every endpoint below is BASE_URL plus a path.
 */
public class PaymentActivity extends AppCompatActivity {

	private static final String BASE_URL = "https://app-backend.example/api";

	public final int colorDark     = android.graphics.Color.parseColor("#0F172A");
	public final int colorCard     = android.graphics.Color.parseColor("#1E293B");
	public final int colorAccent   = android.graphics.Color.parseColor("#14B8A6");
	public final int colorMuted    = android.graphics.Color.parseColor("#94A3B8");
	public final int colorWarning  = android.graphics.Color.parseColor("#F59E0B");
	public final int colorError    = android.graphics.Color.parseColor("#EF4444");

	/**
	 * Parallel arrays indexed by selectedDuration: entry i of each describes the same pack, so all
	 * three must keep the same order and length, which the loop in onCreate hardcodes as 4.
	 */
	public static final String[] packCodes      = {"PACK_MOIS","PACK_3MOIS","PACK_6MOIS","PACK_AN"};
	public static final String[] durationLabels = {"1 Mois","3 Mois","6 Mois","1 An"};
	public static final String[] priceLabels    = {"500 F","1 000 F","2 500 F","5 000 F"};

	public LinearLayout[] durationButtons;
	public LinearLayout tabLayout, purchaseSection, codeSection, premiumSection;
	public TextView buyTab, codeTab;
	public TextView floozButton, tmoneyButton;
	public EditText   phoneInput, emailInput, codeInput;
	public TextView   payButton, statusText;
	public ProgressBar paymentProgress;
	public TextView   activateButton, activationErrorText;
	public ProgressBar activateProgress;
	public TextView   premiumTitle, premiumCodeView, expiryText, copyCodeButton, backButton;
	public TextView   cancelPurchaseButton;

	/**
	 * Index into packCodes; startPayment reads packCodes[selectedDuration], so it must stay within
	 * 0..3.
	 */
	public int     selectedDuration = 0;
	public String  selectedNetwork  = "FLOOZ";
	/**
	 * Mirrors the "pending_tx_ref" key of prefs; null means no purchase awaits validation, and
	 * resetPendingPayment clears both together.
	 */
	public String  pendingTxRef     = null;
	public int     retryCount       = 0;
	public long    lastActionTime   = 0L;
	public volatile long lastPollTime  = 0L;

	public OkHttpClient httpClient;
	public SharedPreferences prefs;
	public Handler mainHandler;
	public ScheduledExecutorService scheduler;
	public ScheduledFuture pollFuture;    // tracker pour cancel propre

	// ── Cycle de vie ─────────────────────────────────────────────────────────
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle("Premium");
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Private store read at start-up for a pending transaction reference, so a purchase
		// interrupted by leaving the app can be checked again.
		prefs = getSharedPreferences("PaymentPrefs", MODE_PRIVATE);
		OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
		// 15 s to connect and 30 s to read a reply before OkHttp fails the call.
		clientBuilder.connectTimeout(15L, TimeUnit.SECONDS);
		clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
		httpClient = new OkHttpClient(clientBuilder);
		// Bound to the main looper so the delayed status check posted in onResume runs on the UI
		// thread.
		mainHandler = new Handler(Looper.getMainLooper());
		scheduler   = Executors.newSingleThreadScheduledExecutor();

		// ── ScrollView ───────────────────────────────────────────────────────
		ScrollView scrollView = new ScrollView(this);
		scrollView.setBackgroundColor(colorDark);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(dp(16), dp(16), dp(16), dp(40));

		// Onglets
		tabLayout = new LinearLayout(this);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		tabLayout.setBackground(roundedBackground(colorCard, dp(12)));
		tabLayout.setPadding(dp(4), dp(4), dp(4), dp(4));
		buyTab  = makeTabButton(Strings.localize("🛒 Acheter un Pack"));
		codeTab = makeTabButton(Strings.localize("🔑 J'ai déjà un Code"));
		tabLayout.addView(buyTab);
		tabLayout.addView(codeTab);
		root.addView(tabLayout);

		// Section Achat
		purchaseSection = makeCard();
		addSectionTitle(purchaseSection, Strings.localize("Choisissez votre durée"));

		LinearLayout rowTop = new LinearLayout(this);
		LinearLayout rowBottom = new LinearLayout(this);
		rowTop.setOrientation(LinearLayout.HORIZONTAL);
		rowBottom.setOrientation(LinearLayout.HORIZONTAL);

		durationButtons = new LinearLayout[4];
		for (int i = 0; i < 4; i++) {
			final int idx = i;
			LinearLayout btn = new LinearLayout(this);
			btn.setOrientation(LinearLayout.VERTICAL);
			btn.setGravity(Gravity.CENTER);
			btn.setPadding(dp(6), dp(14), dp(6), dp(14));
			// Width 0 with weight 1 shares the row equally, so both buttons in a row get the same
			// width whatever their text.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
			p.setMargins(dp(3), 0, dp(3), 0);
			btn.setLayoutParams(p);

			TextView d = new TextView(this);
			d.setText(durationLabels[i]);
			d.setTypeface(null, Typeface.BOLD);
			d.setGravity(Gravity.CENTER);
			d.setTextSize(14);

			TextView pr = new TextView(this);
			pr.setText(priceLabels[i]);
			pr.setTextSize(11); pr.setGravity(Gravity.CENTER);

			btn.addView(d); btn.addView(pr);
			// idx is a final copy of i because the lambda cannot capture the changing loop
			// variable; each button selects its own index.
			btn.setOnClickListener(v -> selectDuration(idx));

			durationButtons[i] = btn;
			(i < 2 ? rowTop : rowBottom).addView(btn);
		}

		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
		LinearLayout.LayoutParams topP = new LinearLayout.LayoutParams(-1, -2);
		topP.bottomMargin = dp(6); rowTop.setLayoutParams(topP);
		LinearLayout.LayoutParams botP = new LinearLayout.LayoutParams(-1, -2);
		botP.bottomMargin = dp(12); rowBottom.setLayoutParams(botP);
		purchaseSection.addView(rowTop);
		purchaseSection.addView(rowBottom);

		addSectionTitle(purchaseSection, Strings.localize("Réseau de paiement"));
		LinearLayout netRow = new LinearLayout(this);
		netRow.setOrientation(LinearLayout.HORIZONTAL);
		floozButton  = makeNetworkButton(Strings.localize("📶 FLOOZ (Moov)"));
		tmoneyButton = makeNetworkButton(Strings.localize("📶 TMONEY (Togocel)"));
		netRow.addView(floozButton);
		netRow.addView(tmoneyButton);
		purchaseSection.addView(netRow);

		addSectionTitle(purchaseSection, Strings.localize("Informations de paiement"));
		phoneInput = makeInput(InputType.TYPE_CLASS_PHONE, Strings.localize("Numéro Mobile Money (ex: 90 12 34 56)"));
		emailInput = makeInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, Strings.localize("E-mail (reçu + code)"));
		purchaseSection.addView(phoneInput);
		purchaseSection.addView(emailInput);

		payButton = makeButton(colorAccent, Strings.localize("📲 Payer maintenant"));
		paymentProgress = new ProgressBar(this);
		paymentProgress.setVisibility(View.GONE);
		statusText = new TextView(this);
		statusText.setGravity(Gravity.CENTER);
		statusText.setPadding(0, dp(10), 0, 0);
		statusText.setVisibility(View.GONE);

		// Bouton secondaire "Annuler l'achat" (caché par défaut)
		cancelPurchaseButton = makeButton(android.graphics.Color.parseColor("#334155"), Strings.localize("❌ Annuler l'achat en cours"));
		// makeButton gives dark text to any colour other than colorCard, so this grey button needs
		// white text set explicitly.
		cancelPurchaseButton.setTextColor(android.graphics.Color.WHITE);
		cancelPurchaseButton.setVisibility(View.GONE);
		cancelPurchaseButton.setOnClickListener(v -> cancelPayment());

		purchaseSection.addView(payButton);
		purchaseSection.addView(cancelPurchaseButton);
		purchaseSection.addView(paymentProgress);
		purchaseSection.addView(statusText);
		root.addView(purchaseSection);

		// Section Code
		codeSection = makeCard();
		addSectionTitle(codeSection, Strings.localize("Code d'activation"));
		codeInput = makeInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, Strings.localize("Votre code Premium (ex: WS-ABCD-1234)"));
		codeSection.addView(codeInput);

		TextView accountNote = new TextView(this);
		accountNote.setText(Strings.localize("Le choix WhatsApp + Business (ou 2ème WA) vous sera demandé à l'étape suivante."));
		accountNote.setTextColor(colorMuted); accountNote.setTextSize(12);
		accountNote.setPadding(0, 0, 0, dp(12));
		codeSection.addView(accountNote);

		activateButton = makeButton(colorAccent, Strings.localize("Activer mon abonnement"));
		activateProgress = new ProgressBar(this);
		activateProgress.setVisibility(View.GONE);
		activationErrorText = new TextView(this);
		activationErrorText.setGravity(Gravity.CENTER);
		activationErrorText.setPadding(0, dp(10), 0, 0);
		activationErrorText.setVisibility(View.GONE);

		codeSection.addView(activateButton);
		codeSection.addView(activateProgress);
		codeSection.addView(activationErrorText);
		root.addView(codeSection);

		// Section Premium
		premiumSection = makeCard();
		premiumSection.setGravity(Gravity.CENTER);
		premiumSection.setVisibility(View.GONE);
		premiumTitle = new TextView(this);
		premiumTitle.setTextSize(20); premiumTitle.setTextColor(colorAccent);
		premiumTitle.setTypeface(null, Typeface.BOLD);
		premiumTitle.setGravity(Gravity.CENTER); premiumTitle.setPadding(0, 0, 0, dp(8));
		TextView yourCodeLabel = new TextView(this);
		yourCodeLabel.setText(Strings.localize("Votre code Premium unique :"));
		yourCodeLabel.setTextColor(colorMuted); yourCodeLabel.setGravity(Gravity.CENTER);
		yourCodeLabel.setPadding(0, dp(4), 0, dp(12));
		premiumCodeView = new TextView(this);
		premiumCodeView.setTextSize(22); premiumCodeView.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
		premiumCodeView.setTextColor(android.graphics.Color.WHITE);
		premiumCodeView.setBackground(roundedBackground(colorDark, dp(12)));
		premiumCodeView.setPadding(dp(20), dp(14), dp(20), dp(14));
		premiumCodeView.setGravity(Gravity.CENTER);
		expiryText = new TextView(this);
		expiryText.setTextSize(13); expiryText.setGravity(Gravity.CENTER);
		expiryText.setPadding(0, dp(8), 0, dp(2)); expiryText.setVisibility(View.GONE);
		TextView saveNote = new TextView(this);
		saveNote.setText(Strings.localize("Conservez ce code précieusement — il est unique et personnel."));
		saveNote.setTextColor(colorMuted); saveNote.setTextSize(12);
		saveNote.setGravity(Gravity.CENTER); saveNote.setPadding(0, dp(6), 0, 0);
		copyCodeButton = makeButton(colorAccent, Strings.localize("📋 Copier le code"));
		backButton = makeButton(colorCard, Strings.localize("← Retour"));
		backButton.setTextColor(android.graphics.Color.WHITE);
		premiumSection.addView(premiumTitle);
		premiumSection.addView(yourCodeLabel);
		premiumSection.addView(premiumCodeView);
		premiumSection.addView(expiryText);
		premiumSection.addView(saveNote);
		premiumSection.addView(copyCodeButton);
		premiumSection.addView(backButton);
		root.addView(premiumSection);

		scrollView.addView(root);
		setContentView(scrollView);

		// Écouteurs
		buyTab.setOnClickListener(v  -> switchTab(false));
		codeTab.setOnClickListener(v -> switchTab(true));
		floozButton.setOnClickListener(v  -> selectNetwork("FLOOZ"));
		tmoneyButton.setOnClickListener(v -> selectNetwork("TMONEY"));
		payButton.setOnClickListener(v    -> startPayment());
		// The typed code is trimmed and upper-cased, and a null transaction reference makes
		// finalizePayment take the code-activation branch after the account choice.
		activateButton.setOnClickListener(v -> askWhatsAppAccounts(codeInput.getText().toString().trim().toUpperCase(), null));
		copyCodeButton.setOnClickListener(v -> {
			((ClipboardManager) getSystemService(CLIPBOARD_SERVICE))
					.setPrimaryClip(ClipData.newPlainText("Code Premium", premiumCodeView.getText()));
			Toast.makeText(this, "Code copié !", Toast.LENGTH_SHORT).show();
		});

		// These calls run after every button exists, because each one restyles views created
		// above. They set FLOOZ, the pack sent by the renew sheet (else the first) and the buy tab as defaults.
		selectNetwork("FLOOZ");
		// indexOf gives -1 for a missing or unknown "pack" extra, which Math.max turns into 0; for
		// example "PACK_6MOIS" gives 2, while null gives -1 and then 0.
		selectDuration(Math.max(0, java.util.Arrays.asList(packCodes).indexOf(getIntent().getStringExtra("pack"))));
		switchTab(false);

		// ── Vérifier si on est en mode renouvellement ──
		boolean isRenew = "renew".equals(getIntent().getStringExtra("mode"));

		// ── Vérification statut : abonnement actif (skip si renouvellement) ──
		if (AccessManager.isSubscriptionActive(this) && !isRenew) {
			tabLayout.setVisibility(View.GONE);
			purchaseSection.setVisibility(View.GONE);
			codeSection.setVisibility(View.GONE);
			premiumSection.setVisibility(View.VISIBLE);

			String subCode = AccessManager.getSubCode(this);
			premiumTitle.setText(Strings.localize("Vous êtes Premium !"));
			premiumCodeView.setText(subCode);

			// Expiry data comes from a separate store; days defaults to -1 when the key is absent,
			// which is treated like an expired subscription below.
			android.content.SharedPreferences sp = getSharedPreferences("wa_statut_prefs", MODE_PRIVATE);
			String endDate = sp.getString("subscription_end_date", null);
			long days      = sp.getLong("subscription_days_left", -1);

			if (endDate != null) {
				if (days < 0) {
					expiryText.setText(Strings.localize("⚠️ Expiré le ") + endDate + Strings.localize(" — Renouvelez ci-dessous"));
				} else {
					expiryText.setText(Strings.localize("📅 Expire le ") + endDate + " (" + days + Strings.localize(" jours)"));
				}
				// Colour by days left: below 0 and 0 to 7 both red, 8 to 30 amber, above 30
				// accent; for example 12 days gives amber.
				expiryText.setTextColor(days < 0 ? colorError : days <= 7 ? colorError : days <= 30 ? colorWarning : colorAccent);
				expiryText.setVisibility(View.VISIBLE);
			}
			backButton.setText(Strings.localize(days < 0 ? "Renouveler maintenant" : "← Retour"));
			// The lambda keeps the days value read at creation, so the expired branch reads the
			// store again before deciding.
			backButton.setOnClickListener(v -> {
				if (days < 0) {
					// Recharger depuis prefs (la valeur a pu être mise à jour entre-temps)
					android.content.SharedPreferences freshPrefs =
							getSharedPreferences("wa_statut_prefs", MODE_PRIVATE);
					long freshDays = freshPrefs.getLong("subscription_days_left", -1);
					// A non-negative fresh value means the subscription was renewed meanwhile, so
					// the screen simply closes.
					if (freshDays >= 0) {
						Toast.makeText(this, "✅ Abonnement reconnu ! Accès rétabli.", Toast.LENGTH_LONG).show();
						getOnBackPressedDispatcher().onBackPressed();
						return;
					}
					Toast.makeText(this, "Choisissez une nouvelle durée pour renouveler.", Toast.LENGTH_LONG).show();
					// Otherwise the buy tab is shown in place of the result card; switchTab does
					// not touch premiumSection, so it is hidden here by hand.
					tabLayout.setVisibility(View.VISIBLE);
					codeSection.setVisibility(View.GONE);
					purchaseSection.setVisibility(View.VISIBLE);
					premiumSection.setVisibility(View.GONE);
					switchTab(false);
				} else {
					getOnBackPressedDispatcher().onBackPressed();
				}
			});

		// ── Restaurer paiement en cours au redémarrage ───────────
		} else {
			pendingTxRef = prefs.getString("pending_tx_ref", null);

			// A saved reference means a purchase was started but not resolved; the pay button is
			// relabelled and disabled, and the cancel button is offered.
			if (pendingTxRef != null) {
				switchTab(false);
				setPayButton(Strings.localize("🔄 Vérifier le dernier achat"), false);
				payButton.setOnClickListener(v -> checkStatus());
				cancelPurchaseButton.setVisibility(View.VISIBLE);
				setStatus(Strings.localize("Vous avez un achat en attente de validation."), true);

			} else {
				switchTab(false);
				payButton.setOnClickListener(v -> startPayment());
			}
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Runs on the first resume after onCreate too, so a restored reference is checked
		// automatically; the 900 ms delay and the isFinishing/isDestroyed guard keep a closing
		// activity from starting a request.
		if (pendingTxRef != null && !cancelled) {
			mainHandler.postDelayed(() -> {
				if (!isFinishing() && !isDestroyed()) checkStatus();
			}, 900);
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Stops any tracked poll before shutting the scheduler, which then accepts no new tasks.
		cancelPoll();
		if (scheduler != null && !scheduler.isShutdown()) scheduler.shutdown();
	}

	@Override
	public final boolean onSupportNavigateUp() { onBackPressed(); return true; }

	@Override
	public final void onBackPressed() {
		// While a step is in progress the user must wait or use the dialog's cancel button instead
		// of leaving.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			Toast.makeText(this, Strings.localize("Veuillez patienter ou cliquer sur Annuler"), Toast.LENGTH_SHORT).show();
			return;
		}
		super.onBackPressed();
	}

	/**
	 * Set by cancelPayment and cleared by startPayment; while true, onResume does not check the
	 * status again.
	 */
	public boolean cancelled = false;

	// ── startPayment ─────────────────────────────────────────────────────────
	public final void startPayment() {
		String phone = phoneInput.getText().toString().trim();
		String email = emailInput.getText().toString().trim();
		// Length counts every character, spaces included: "90 12 34 56" (11 characters) passes,
		// "9012345" (7) fails; digits are not checked.
		if (phone.isEmpty() || phone.length() < 8) { setStatus(Strings.localize("Numéro invalide (min 8 chiffres)."), false); return; }
		// The only e-mail rule is a non-empty value containing "@".
		if (email.isEmpty() || !email.contains("@")) { setStatus("Adresse e-mail invalide.", false); return; }
		// Cleared so a later onResume may check the new purchase.
		cancelled = false;
		showLoading(Strings.localize("Initialisation du paiement…"));
		statusText.setVisibility(View.GONE);

		JsonObject body = new JsonObject();
		body.addProperty("phone", phone);
		body.addProperty("email", email);
		body.addProperty("pack", packCodes[selectedDuration]);
		body.addProperty("network", selectedNetwork);

		Request.Builder request = new Request.Builder();
		request.url(BASE_URL + "/payment/initiate");
		// MediaType.get throws IllegalArgumentException only for a malformed type; if jsonType
		// stayed null, the body would be sent without a Content-Type.
		MediaType jsonType = null;
		try {
			jsonType = MediaType.get("application/json");
		} catch (IllegalArgumentException ignored) {
		}
		request.method("POST", RequestBody.create(body.toString(), jsonType));
		// The call runs asynchronously; its reply goes to PaymentDownloadCallback together with
		// this activity and the integer 1.
		httpClient.newCall(request.build())
				.enqueue(new PaymentDownloadCallback(this, 1));
	}

	// ── handleStatus ─────────────────────────────────────────────────────────
	public final void handleStatus(JsonObject json) {
		// The three flags are tested in order and the first true one wins; a reply with none of
		// them true changes nothing, leaving the loading dialog and the pending reference in
		// place.
		if (json.has("success") && json.get("success").getAsBoolean()) {
			cancelPoll();
			dismissLoading();
			// The reference is copied before resetPendingPayment nulls the field; passing it
			// non-null makes finalizePayment take the transaction branch.
			String savedRef = pendingTxRef;
			resetPendingPayment();
			askWhatsAppAccounts(null, savedRef);
		} else if (json.has("expired") && json.get("expired").getAsBoolean()) {
			cancelPoll();
			resetPendingPayment();
			dismissLoading();
			setPayButton(Strings.localize("📲 Payer maintenant"), true);
			setStatus(Strings.localize("⚠️ Le paiement a expiré. Vous pouvez réessayer."), false);
		} else if (json.has("cancelled") && json.get("cancelled").getAsBoolean()) {
			cancelPoll();
			resetPendingPayment();
			dismissLoading();
			setPayButton(Strings.localize("📲 Payer maintenant"), true);
			setStatus(Strings.localize("⚠️ Paiement refusé ou annulé par l'opérateur. Réessayez."), false);
		}
	}

	// ── checkStatus ───────────────────────────────────────────────────────────
	public final void checkStatus() {
		// Without a pending reference there is nothing to query; if the loading dialog is already
		// open, showLoading only changes its text.
		if (pendingTxRef == null) return;
		showLoading(Strings.localize("Vérification en cours…"));
		Request.Builder request = new Request.Builder();
		request.url(BASE_URL + "/payment/status?txReference=" + pendingTxRef);
		httpClient.newCall(request.build())
				.enqueue(new PaymentDownloadCallback(this, 2));
	}

	// ── resetPendingPayment ──────────────────────────────────────
	public final void resetPendingPayment() {
		// apply writes the removal asynchronously; the field and buttons are reset at once so the
		// screen is ready for a new startPayment.
		prefs.edit().remove("pending_tx_ref").apply();
		pendingTxRef = null;
		cancelPurchaseButton.setVisibility(View.GONE);
		setPayButton(Strings.localize("📲 Payer maintenant"), true);
		payButton.setOnClickListener(v -> startPayment());

	}

	// ── Choix comptes WhatsApp ───────────────────────────────────────────────
	public final void askWhatsAppAccounts(String subCode, String txRef) {
		// The dialog cannot be dismissed, so the user must choose: the positive button sends slot
		// "1", the negative "2". The shown callers pass either a code with a null reference or a
		// null code with a reference.
		new AlertDialog.Builder(this)
				.setTitle(Strings.localize("Configuration WhatsApp"))
				.setMessage(Strings.localize("Choisissez vos 2 comptes WhatsApp :"))
				.setCancelable(false)
				.setPositiveButton(Strings.localize("WA + WA Business"), (d, w) -> finalizePayment(subCode, txRef, "1"))
				.setNegativeButton(Strings.localize("WA + 2ème WhatsApp"), (d, w) -> finalizePayment(subCode, txRef, "2"))
				.show();
	}

	// ── cancelPayment ────────────────────────────────────────────
	public final void cancelPayment() {
		// Order matters: the reference is copied before resetPendingPayment clears it, and
		// cancelled is set first so onResume stops checking.
		cancelled = true;
		cancelPoll();
		final String refToCancel = pendingTxRef;
		resetPendingPayment();
		dismissLoading();
		// With no reference, for example when cancelling from the loading dialog before initiation
		// returned one, only the local state is reset and no request is sent.
		if (refToCancel != null) {
			JsonObject body = new JsonObject();
			body.addProperty("txReference", refToCancel);
			Request.Builder request = new Request.Builder();
			request.url(BASE_URL + "/payment/cancel");
			MediaType jsonType = null;
			try {
				jsonType = MediaType.get("application/json");
			} catch (IllegalArgumentException ignored) {
			}
			request.method("POST", RequestBody.create(body.toString(), jsonType));
			httpClient.newCall(request.build())
					.enqueue(new PaymentDownloadCallback(this, 0));
			// This message is shown at once, without waiting for the cancel reply.
			setStatus(Strings.localize("Paiement annulé.\n")
					+ Strings.localize("Si le montant a déjà été débité, il sera remboursé sous 24-48h.\n")
					+ Strings.localize("Contactez-nous si besoin : +228 00 00 00 00"), true);
		}
	}

	// ── finalizePayment ───────────────────────────────────────────────────────
	public final void finalizePayment(String subCode, String txRef, String slotChoice) {
		if (txRef != null) {
			showLoading(Strings.localize("Activation de votre abonnement…"));
			JsonObject body = new JsonObject();
			body.addProperty("txReference", txRef);
			android.content.SharedPreferences devPrefs = getSharedPreferences("wa_statut_device", MODE_PRIVATE);
			// The device key is resolved once and stored: first the saved key, else ANDROID_ID,
			// else a random UUID with its dashes removed (32 hex characters); null is tested
			// before isBlank, which would fail on null.
			String devKey = devPrefs.getString("device_key", null);
			if (devKey == null || isBlank(devKey)) {
				devKey = android.provider.Settings.Secure.getString(
						getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
				if (devKey == null || isBlank(devKey))
					devKey = java.util.UUID.randomUUID().toString().replace("-", "");
				devPrefs.edit().putString("device_key", devKey).apply();
			}
			body.addProperty("deviceKey", devKey);
			// prefs2 opens the same store as devPrefs.
			android.content.SharedPreferences prefs2 = getSharedPreferences("wa_statut_device", MODE_PRIVATE);
			String deviceInfo = prefs2.getString("device_info", null);
			// Device info is built once and cached, in the form "BRAND MODEL | Android RELEASE |
			// App vVERSIONNAME", with "App v?" when the package lookup fails.
			if (deviceInfo == null) {
				String brand   = android.os.Build.BRAND;
				String model   = android.os.Build.MODEL;
				String androidVer = "Android " + android.os.Build.VERSION.RELEASE;
				String appVer;
				try {
					android.content.pm.PackageInfo pi = getPackageManager()
							.getPackageInfo(getPackageName(), 0);
					appVer = "App v" + pi.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					appVer = "App v?";
				}
				deviceInfo = brand + " " + model + " | " + androidVer + " | " + appVer;
				prefs2.edit().putString("device_info", deviceInfo).apply();
			}
			body.addProperty("deviceInfo", deviceInfo);
			body.addProperty("slotChoice", slotChoice);
			Request.Builder request = new Request.Builder();
			request.url(BASE_URL + "/payment/android/finalize");
			MediaType jsonType = null;
			try {
				jsonType = MediaType.get("application/json");
			} catch (IllegalArgumentException ignored) {
			}
			request.method("POST", RequestBody.create(body.toString(), jsonType));
			httpClient.newCall(request.build())
					.enqueue(new PaymentDownloadCallback(this, 3));
		} else {
			// Code branch: the button is disabled and relabelled and the progress shown until the
			// callback, which receives the code, reports back. Unlike the transaction branch, it
			// sends the raw ANDROID_ID and a "MANUFACTURER MODEL" string.
			activateButton.setEnabled(false); activateButton.setText(Strings.localize("Vérification…"));
			activateProgress.setVisibility(View.VISIBLE);
			activationErrorText.setVisibility(View.GONE);

			String androidId = android.provider.Settings.Secure.getString(
					getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			String deviceInfo = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;

			ViewUtils.activateCode(subCode, slotChoice, androidId, deviceInfo, new CodeActivationCallback(this, subCode));
		}
	}

	// Vrai si la chaîne ne contient que des espaces (au sens de Character.isWhitespace)
	private static boolean isBlank(String value) {
		// Steps by code point so surrogate pairs are tested as one character; an empty string
		// never enters the loop and counts as blank.
		for (int i = 0; i < value.length(); ) {
			int codePoint = value.codePointAt(i);
			if (!Character.isWhitespace(codePoint)) return false;
			i += Character.charCount(codePoint);
		}
		return true;
	}

	// ── showPremiumActive ─────────────────────────────────────────────────────
	public static void showPremiumActive(PaymentActivity activity, String subCode, String endDate) {
		// Static and given the activity explicitly: it hides the tabs and both input cards and
		// fills the result card.
		activity.tabLayout.setVisibility(View.GONE);
		activity.purchaseSection.setVisibility(View.GONE);
		activity.codeSection.setVisibility(View.GONE);
		activity.premiumSection.setVisibility(View.VISIBLE);
		activity.premiumTitle.setText(Strings.localize("🎉 Abonnement activé !"));
		activity.premiumCodeView.setText(subCode);
		if (endDate != null) {
			// daysUntil returns -1 for a past or unreadable date, which falls in the red band of
			// the next line along with 0 to 7.
			long days = daysUntil(endDate);
			activity.expiryText.setText(Strings.localize("📅 Expire le ") + endDate + " (" + days + Strings.localize(" jours)"));
			activity.expiryText.setTextColor(days <= 7 ? activity.colorError : days <= 30 ? activity.colorWarning : activity.colorAccent);
			activity.expiryText.setVisibility(View.VISIBLE);
		} else {
			activity.expiryText.setVisibility(View.GONE);
		}
		activity.backButton.setText(Strings.localize("✅ Accéder à l'application"));
		// After activation, the button closes the screen instead of going back to the purchase
		// tabs.
		activity.backButton.setOnClickListener(v -> activity.finish());
	}

	// ── selectDuration / selectNetwork / switchTab ────────────────────────────
	public final void selectDuration(int index) {
		selectedDuration = index;
		// Rebuilds every button's background so exactly the button at index is highlighted. Child
		// 0 is the duration label and child 1 the price, matching the add order in onCreate.
		for (int i = 0; i < durationButtons.length; i++) {
			boolean active = (i == index);
			android.graphics.drawable.GradientDrawable bg = roundedBackground(
					active ? colorAccent : colorDark, dp(12));
			// Each roundedBackground call makes a new drawable, so adding the stroke here affects
			// only this button.
			if (!active) bg.setStroke(dp(1), android.graphics.Color.parseColor("#334155"));
			durationButtons[i].setBackground(bg);
			((TextView) durationButtons[i].getChildAt(0)).setTextColor(
					active ? colorDark : android.graphics.Color.WHITE);
			((TextView) durationButtons[i].getChildAt(1)).setTextColor(
					active ? colorDark : colorMuted);
		}
	}

	public final void selectNetwork(String network) {
		selectedNetwork = network;
		// Any value other than the first network code highlights the second button, but
		// selectedNetwork keeps the value as given.
		boolean isFloozSel = "FLOOZ".equals(network);
		floozButton.setBackground(roundedBackground(isFloozSel ? colorAccent : colorDark, dp(8)));
		floozButton.setTextColor(isFloozSel ? colorDark : colorMuted);
		tmoneyButton.setBackground(roundedBackground(isFloozSel ? colorDark : colorAccent, dp(8)));
		tmoneyButton.setTextColor(isFloozSel ? colorMuted : colorDark);
	}

	public final void switchTab(boolean isCodeTabActive) {
		// Shows one input card and hides the other; premiumSection is left as it is.
		codeSection.setVisibility(isCodeTabActive ? View.VISIBLE : View.GONE);
		purchaseSection.setVisibility(isCodeTabActive ? View.GONE : View.VISIBLE);
		codeTab.setBackground(isCodeTabActive ? roundedBackground(colorAccent, dp(8)) : null);
		codeTab.setTextColor(isCodeTabActive ? colorDark : colorMuted);
		buyTab.setBackground(!isCodeTabActive ? roundedBackground(colorAccent, dp(8)) : null);
		buyTab.setTextColor(isCodeTabActive ? colorMuted : colorDark);
	}

	// ── Polling ───────────────────────────────────────────────────────────────
	public final void cancelPoll() {
		// cancel(false) lets a running task finish without interrupting it; the field is nulled so
		// repeated calls do nothing.
		if (pollFuture != null) { pollFuture.cancel(false); pollFuture = null; }
	}

	// ── Helpers UI ────────────────────────────────────────────────────────────
	public final void setPayButton(String text, boolean enabled) { payButton.setEnabled(enabled); payButton.setText(text); }
	/**
	 * ok picks the accent colour, otherwise red.
	 */
	public final void setStatus(String msg, boolean ok) { statusText.setText(msg); statusText.setTextColor(ok ? colorAccent : colorError); statusText.setVisibility(View.VISIBLE); }
	public final void showActivationError(String msg) { activationErrorText.setText(msg); activationErrorText.setTextColor(colorError); activationErrorText.setVisibility(View.VISIBLE); }

	/**
	 * The one loading dialog shared by every step; null when none is shown.
	 */
	public AlertDialog  loadingDialog;
	public TextView     loadingText;

	public final void showLoading(String message) {
		// A dialog already showing is reused and only its message changes, so successive steps do
		// not stack dialogs.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			if (loadingText != null) loadingText.setText(message);
			return;
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(dp(28), dp(28), dp(28), dp(16));

		ProgressBar spinner = new ProgressBar(this);
		LinearLayout.LayoutParams spinLp = new LinearLayout.LayoutParams(dp(52), dp(52));
		spinLp.gravity = Gravity.CENTER_HORIZONTAL;
		spinner.setLayoutParams(spinLp);
		layout.addView(spinner);

		loadingText = new TextView(this);
		loadingText.setText(message);
		loadingText.setTextSize(14);
		loadingText.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
		lp.topMargin = dp(16);
		lp.bottomMargin = dp(4);
		loadingText.setLayoutParams(lp);
		layout.addView(loadingText);

		// Not cancelable, so the back key and outside taps cannot close it; its only button calls
		// cancelPayment, whatever step is running.
		loadingDialog = new AlertDialog.Builder(this)
				.setView(layout)
				.setCancelable(false)
				.setNegativeButton(Strings.localize("Annuler le paiement"), (d, w) -> cancelPayment())
				.create();
		loadingDialog.show();
	}

	public final void dismissLoading() {
		// Fields are nulled only when the dialog was showing; an existing but hidden dialog is
		// left, and showLoading builds a new one anyway since isShowing is false.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
			loadingText = null;
		}
	}

	// ── Factories UI ──────────────────────────────────────────────────────────
	public final TextView makeTabButton(String text) {
		TextView tv = new TextView(this);
		tv.setText(text); tv.setGravity(Gravity.CENTER); tv.setTypeface(null, Typeface.BOLD);
		tv.setTextSize(13); tv.setPadding(0, dp(12), 0, dp(12));
		// Width 0 with weight 1 splits the tab bar evenly between the two tabs.
		tv.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		return tv;
	}

	public final TextView makeNetworkButton(String text) {
		TextView tv = new TextView(this);
		tv.setText(text); tv.setGravity(Gravity.CENTER); tv.setTypeface(null, Typeface.BOLD);
		tv.setTextSize(13); tv.setPadding(0, dp(12), 0, dp(12));
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		p.setMargins(dp(3), 0, dp(3), dp(12));
		tv.setLayoutParams(p);
		return tv;
	}

	public final LinearLayout makeCard() {
		LinearLayout card = new LinearLayout(this);
		card.setOrientation(LinearLayout.VERTICAL);
		card.setBackground(roundedBackground(colorCard, dp(22)));
		card.setPadding(dp(20), dp(18), dp(20), dp(18));
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, -2);
		p.topMargin = dp(18); card.setLayoutParams(p);
		return card;
	}

	public final void addSectionTitle(LinearLayout parent, String text) {
		TextView tv = new TextView(this); tv.setText(text);
		tv.setTextColor(android.graphics.Color.WHITE); tv.setTextSize(14); tv.setTypeface(null, Typeface.BOLD);
		tv.setPadding(0, dp(4), 0, dp(10)); parent.addView(tv);
	}

	public final EditText makeInput(int inputType, String hint) {
		EditText et = new EditText(this); et.setHint(hint); et.setInputType(inputType);
		et.setTextColor(android.graphics.Color.WHITE); et.setHintTextColor(colorMuted);
		et.setBackground(roundedBackground(colorDark, dp(12)));
		et.setPadding(dp(16), dp(14), dp(16), dp(14));
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, -2);
		p.bottomMargin = dp(10); et.setLayoutParams(p);
		return et;
	}

	public final TextView makeButton(int color, String text) {
		TextView btn = new TextView(this); btn.setText(text); btn.setGravity(Gravity.CENTER);
		// Text turns white only when the background equals colorCard; any other colour, as with
		// the grey cancel button, gets dark text unless changed afterwards.
		btn.setTextColor(color == colorCard ? android.graphics.Color.WHITE : colorDark);
		btn.setTypeface(null, Typeface.BOLD); btn.setTextSize(15);
		btn.setBackground(roundedBackground(color, dp(12)));
		btn.setPadding(0, dp(16), 0, dp(16));
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, -2);
		p.topMargin = dp(10); btn.setLayoutParams(p);
		return btn;
	}

	public static android.graphics.drawable.GradientDrawable roundedBackground(int color, int radius) {
		android.graphics.drawable.GradientDrawable gd = new android.graphics.drawable.GradientDrawable();
		gd.setColor(color); gd.setCornerRadius(radius); return gd;
	}

	/**
	 * Scales by display density and truncates; at density 2.75, dp(16) gives 44 and dp(3) gives 8
	 * (8.25 cut down).
	 */
	public final int dp(int dp) { return (int) (dp * getResources().getDisplayMetrics().density); }

	public static long daysUntil(String endDate) {
		try {
			// Parses the date as midnight in the default time zone; Locale.FRANCE does not matter
			// for this all-numeric pattern.
			java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.FRANCE);
			java.util.Date target = fmt.parse(endDate);
			if (target == null) return -1;
			long diff = target.getTime() - System.currentTimeMillis();
			// Whole days are floored: 36 hours ahead gives 1, 10 hours gives 0, and a date already
			// reached or passed gives -1, as do parse failures.
			return diff > 0 ? diff / (1000 * 60 * 60 * 24) : -1;
		} catch (Exception e) { return -1; }
	}
}
