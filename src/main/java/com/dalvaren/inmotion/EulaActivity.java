/*
 * Shows the license text in a TextView, styled by spans placed at fixed character offsets, and
 * records whether the user accepted it. onCreate first calls setupView, which picks one of two
 * modes from an intent extra: viewing from the about page (action bar and back button, no
 * agree/disagree buttons) or first-run acceptance (no action bar). onCreate then builds a
 * SpannableStringBuilder over EULA_TEXT, adds title, bold, bullet and link spans, and hands it to
 * the TextView. onAgree writes the boolean preference "endUserLicenseAgreement", opens
 * LoginActivity and finishes. onResume reads that same preference and, while it is still false,
 * sets a flag in a separate private preferences file.
 */
package com.dalvaren.inmotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AlignmentSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvaren.inmotion.Utilities.CustomBulletSpan;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;

/**
 * Screen for the license text, either in read-only mode from the about page or as the first-run
 * gate that the agree button passes to LoginActivity.
 */
public class EulaActivity extends Activity {

	private final String EULA_TEXT = "END USER LICENSE AGREEMENT\n" +
			"\n" +
			"PLEASE SCROLL DOWN AND READ ALL OF THE FOLLOWING TERMS AND CONDITIONS OF THIS END USER LICENSE AGREEMENT (“Agreement”) CAREFULLY BEFORE CLICKING AN “AGREE” OR SIMILAR BUTTON OR INSTALLING OR USING THE PROGRAM. THIS AGREEMENT IS A LEGALLY BINDING CONTRACT BETWEEN YOU AND ZENTRA SYSTEMS, LTD. THAT SETS FORTH THE TERMS AND CONDITIONS THAT GOVERN YOUR USE OF THE PROGRAM.  BY CLICKING AN “AGREE” OR SIMILAR BUTTON  OR BY INSTALLING AND/OR USING THE PROGRAM, YOU AGREE TO ABIDE BY ALL OF THE TERMS AND CONDITIONS STATED OR REFERENCED HEREIN.  IF YOU DO NOT AGREE TO ABIDE BY THESE TERMS AND CONDITIONS, DO NOT CLICK AN “AGREE” OR SIMILAR BUTTON AND DO NOT INSTALL OR USE THE PROGRAM. YOU MUST ACCEPT AND ABIDE BY THESE TERMS AND CONDITIONS AS PRESENTED TO YOU – ANY CHANGES, ADDITIONS OR DELETIONS BY YOU TO THESE TERMS AND CONDITIONS WILL NOT BE ACCEPTED BY ZENTRA AND WILL NOT BE PART OF THIS AGREEMENT. \n" +
			"\u00a0\n" +
			"“Zentra” refers to Zentra Systems, Ltd., for and on behalf of itself and its subsidiaries and affiliates under common control. “You” and “Your” refer to the individual or entity that has agreed to use the program (as defined below) in accordance with this Agreement. “Device” refers to the compatible product running the Android operating system that You own or control.  “Program” refers to the software application provided with this Agreement and any program documentation provided by Zentra and licensed to You subject to the terms and conditions of this Agreement. “Associated Product” refers to the separately licensed  product or cloud service offering associated with the Program which You are an authorized user of pursuant to the terms of the Associated Product Agreement. “Associated Product Agreement” refers to the Zentra license or services agreement for the Associated Product.\n" +
			"\n" +
			"This Agreement is governed by and construed in accordance with the substantive and procedural laws of the United States and the State of California, except that body of California law concerning conflicts of law. You and Zentra agree to submit to the exclusive jurisdiction of, and venue in, the courts of San Francisco or Santa Clara counties in California in any dispute arising out of or relating to this Agreement. The United Nations Convention on Contracts for the International Sale of Goods and the Uniform Computer Information Transactions Act do not apply to this Agreement. \n" +
			"\n" +
			"INTRODUCTION\n" +
			"Once installed and properly configured on Your Device, the Program will enable You to use Your Device to access the Associated Product as permitted by the Associated Product Agreement.  Your use of the Program and the Associated Product is subject to the terms referenced herein, including the terms of the Associated Product Agreement.\n" +
			"\n" +
			"LICENSE\n" +
			"Subject to the terms set forth in this Agreement, Zentra grants You a nonexclusive, nontransferable, nonsublicensable, revocable, limited right and license to install and run the Program on Your Device solely in connection with Your authorized use of the Associated Product.\n" +
			"\n" +
			"Your use of the Associated Product is governed by the terms of the Associated Product Agreement.  Your right to use the Program will cease upon the earlier of (i) the expiration, termination or suspension of the Associated Product Agreement, or (ii) the expiration, termination or suspension of Your status as an authorized user of the Associated Product.  Zentra may audit Your use of the Program. You are not permitted to use the Program for any purpose other than in connection with Your authorized use of the Associated Product.  You agree to comply with any applicable third party terms when using the Program.\n" +
			"\n" +
			"CONSENT TO USE LOCATION-BASED SERVICES AND DATA\n" +
			"The Program may contain or use location-based services.  If You enable, use or access such location-based services in connection with the Program, You hereby consent to the collection, transmission and use of Your location data by the Program. Information about the Program’s collection and use of location data will be specified in the Program’s About section; such use may include verifying or otherwise recording your location for the purposes specified in the Data Collection and Privacy section below.\n" +
			"\n" +
			"If the Program provides real-time location or route guidance, YOU ASSUME ALL RISKS ASSOCIATED WITH YOUR USE OF SUCH REAL TIME LOCATION DATA OR ROUTE GUIDANCE.  LOCATION DATA MAY NOT BE ACCURATE.\n" +
			"\n" +
			"DATA COLLECTION AND PRIVACY\n" +
			"The Program may collect information about or from Your use of the Program, including information You provide directly or through automated means, such as geolocation (only if You choose to enable location-based services), Program usage, time stamp, Device and operating system identification, login credentials, or other information as outlined in Zentra’s applicable Privacy Policy, available at http://zentra.example/us/legal/privacy/index.html.  To the extent that Zentra receives information in relation with its provision of the Associated Product or Program, Zentra may use this information for purposes specified in the applicable Privacy Policy, such as for providing the services specified under the Associated Product Agreement, enabling features or content based on or otherwise recording Your location, identity management, security, auditing, marketing, and product improvement.\n" +
			"\n" +
			"The Program may provide You with the ability to connect with non-Zentra websites, services, and applications, which may allow the third party to collect or share information about Your use of the Program.  Further, if you use push messaging in connection with the Program, independent third parties associated with the push messaging service may use the messaging information to provide, maintain, protect, and improve their services, subject to the privacy policies of those third parties.  All such third party connections are beyond Zentra’s control.  Zentra encourages You to check the privacy policies and terms of use of any non-Zentra connections before using them or providing Your personal information to them.  \n" +
			"\n" +
			"Any data collected about or from Your use of the Program may be shared with, transferred to or accessed or used by the licensee of the Associated Product.  Any such access or use of data by, or further transfer from, the Associated Product licensee is solely between You and such entity.  For further information regarding how your information is used by the such entity, or for any questions, concerns or requests You have with respect to such use, please consult directly with such entity or refer to its privacy policies and/or Your agreement(s) with it.\n" +
			"\n" +
			"EXPORT RESTRICTIONS  \n" +
			"Export laws and regulations of the United States and any other relevant local export laws and regulations apply to the Program.  You agree that such export control laws govern Your use of the Program (including technical data) and You agree to comply with all such export laws and regulations (including “deemed export” and “deemed re-export” regulations).  You agree that no data, information and/or Program will be exported, directly or indirectly, in violation of these laws, or will be used for any purpose prohibited by these laws including, without limitation, nuclear, chemical, or biological weapons proliferation, or development of missile technology.  You represent and warrant that: (i) You are not located in a country that is subject to a U.S. Government embargo, or that has been designated by the U.S. Government as a \"terrorist supporting\" country; and (ii) You are not listed on any U.S. Government list of prohibited or restricted parties.\n" +
			"\n" +
			"OWNERSHIP AND RESTRICTIONS\n" +
			"Zentra or its licensors retain all ownership and intellectual property rights in the Program.  \n" +
			"\u00a0\n" +
			"You may not:\n" +
			"remove or modify any Program markings or any notice of Zentra’s or its licensors’ proprietary rights;\n" +
			"make the Program available in any manner to any third party;\n" +
			"use the Program to provide third party training;\n" +
			"assign this Agreement or give or transfer the Program or an interest in them to another individual or entity;\n" +
			"cause or permit reverse engineering (unless required by law for interoperability), disassembly or decompilation of the Program (the foregoing prohibition includes but is not limited to review of data structures or similar materials produced by Programs);\n" +
			"create derivative works based on the Program;\n" +
			"disclose results of any Program benchmark tests without Zentra’s prior written consent; or\n" +
			"use any Zentra name, trademark or logo.\n" +
			"\n" +
			"DISCLAIMER OF WARRANTIES AND EXCLUSIVE REMEDIES\n" +
			"TO THE EXTENT NOT PROHIBITED BY LAW, ZENTRA HEREBY DISCLAIMS ALL EXPRESS OR IMPLIED REPRESENTATIONS, WARRANTIES, GUARANTEES, AND CONDITIONS OF ANY KIND, ARISING BY LAW OR OTHERWISE, WITH REGARD TO THE PROGRAM, INCLUDING BUT NOT LIMITED TO REPRESENTATIONS, WARRANTIES, GUARANTEES, AND CONDITIONS OF MERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE, TITLE, NONINFRINGEMENT, AND QUALITY OF SERVICE. ZENTRA MAKES NO REPRESENTATIONS OR WARRANTIES REGARDING THE CONTENT, EFFECTIVENESS, USEFULNESS, RELIABILITY, AVAILABILITY, TIMELINESS, QUALITY, SUITABILITY, ACCURACY OR COMPLETENESS OF THE PROGRAM OR THE RESULTS YOU MAY OBTAIN BY USING THE PROGRAM OR THAT THE PROGRAM WILL BE UNINTERRUPTED OR ERROR-FREE OR THAT IT IS COMPLETELY SECURE. WITHOUT LIMITING THE GENERALITY OF THE FOREGOING, ZENTRA DOES NOT REPRESENT OR WARRANT THAT (A) THE OPERATION OR USE OF THE PROGRAM WILL BE TIMELY, SECURE, UNINTERRUPTED OR ERROR-FREE; OR (B) THE QUALITY OF ANY PRODUCTS, SERVICES, INFORMATION OR OTHER MATERIAL YOU PURCHASE OR OBTAIN THROUGH THE PROGRAM WILL MEET YOUR REQUIREMENTS. YOU ACKNOWLEDGE THAT ZENTRA DOES NOT CONTROL THE TRANSFER OF DATA OVER COMMUNICATIONS FACILITIES, INCLUDING THE INTERNET, AND THAT THE PROGRAM MAY BE SUBJECT TO LIMITATIONS, DELAYS, AND OTHER PROBLEMS INHERENT IN THE USE OF SUCH COMMUNICATIONS FACILITIES. ZENTRA IS NOT RESPONSIBLE FOR ANY DELAYS, DELIVERY FAILURES, OR OTHER DAMAGE RESULTING FROM SUCH PROBLEMS. EXCEPT WHERE EXPRESSLY PROVIDED OTHERWISE BY ZENTRA, THE PROGRAM IS PROVIDED TO YOU ON AN “AS IS” BASIS. \n" +
			"\n" +
			"IN NO EVENT SHALL ZENTRA BE LIABLE TO YOU OR ANY THIRD PARTY FOR ANY DIRECT, INDIRECT, INCIDENTAL, SPECIAL, PUNITIVE OR CONSEQUENTIAL DAMAGES, OR DAMAGES FOR LOSS OF PROFITS, GOODWILL, BUSINESS OPPORTUNITY, REVENUE, DATA OR DATA USE, INCURRED BY YOU OR ANY THIRD PARTY, WHETHER IN AN ACTION IN CONTRACT OR TORT OR OTHERWISE, ARISING FROM OR RELATED TO THE USE OF THE PROGRAM OR ANY DATA DERIVED THEREFROM, EVEN IF ZENTRA HAD BEEN ADVISED OF THE POSSIBILITY OF SUCH DAMAGES. \n" +
			"\n" +
			"TECHNICAL SUPPORT\n" +
			"You acknowledge that Zentra does not have any obligation under this Agreement to furnish technical support or updates for the Program.\n" +
			"\n" +
			"INDEMNIFICATION\n" +
			"If a third party makes a claim against You that Your use of the Program as provided in this Agreement infringes its intellectual property rights, Zentra, at its sole cost and expense, will defend You against the claim and indemnify You from the damages, liabilities, costs and expenses awarded by the court to the third party claiming infringement or the settlement agreed to by Zentra, if You do the following:\n" +
			"\n" +
			"notify Zentra promptly in writing, not later than 30 days after You receive notice of the claim (or sooner if required by applicable law);\n" +
			"give Zentra sole control of the defense and any settlement negotiations; and \n" +
			"give Zentra the information, authority, and assistance it needs to defend against or settle the claim.\n" +
			"\n" +
			"If Zentra believes or it is determined that the Program may have violated a third party’s intellectual property rights, Zentra may choose to either modify the Program to be non-infringing (while substantially preserving its utility or functionality) or obtain a license to allow for continued use, or if these alternatives are not commercially reasonable, Zentra may end the license for, and require return of, the Program and refund any fees You may have paid for it.\u00a0 Zentra will not indemnify You if You alter the Program or use it outside the scope of use identified in the Program’s user documentation or if You use a version of the Program which has been superseded, if the infringement claim could have been avoided by using an unaltered current version of the Program.\u00a0 Zentra will not indemnify You to the extent that an infringement claim is based upon any information, design, specification, instruction, software, data, or material not furnished by Zentra.\u00a0 Zentra will not indemnify You to the extent that an infringement claim is based upon the combination of the Program with any products or services not provided by Zentra.\u00a0 Zentra will not indemnify You for infringement caused by Your actions against any third party if the Program as delivered to You and used in accordance with the terms of this agreement would not otherwise infringe any third party intellectual property rights.  This section provides Your exclusive remedy for any infringement claims or damages.\n" +
			"\n" +
			"END OF AGREEMENT\n" +
			"You may terminate this Agreement by destroying all copies of the Program. Your right to use the Program shall end immediately if You fail to comply with any of the terms set forth in this Agreement, or as otherwise set forth in the “License” section above, in which case You shall destroy all copies of the Program. Except as expressly set forth in the Associated Product Agreement, the terms and conditions governing the Associated Product Agreement are not affected by the termination of Your right to use the Program under this Agreement. The provisions of this Agreement that by their nature continue shall survive any expiration or termination of this Agreement.\n" +
			"\n" +
			"RELATIONSHIP BETWEEN THE PARTIES\n" +
			"The relationship between You and Zentra is that of licensee/licensor.\n" +
			"\n" +
			"ENTIRE AGREEMENT\n" +
			"You agree that this Agreement is the complete agreement pertaining to the subject matter hereof (including references to information contained in a URL or referenced policy) and this Agreement supersedes all prior or contemporaneous written or oral agreements or representations existing between You and Zentra with respect to such subject matter. You acknowledge that the terms of this Agreement (including the license for the Program) are separate from the terms governing the Associated Product, and that this Agreement does not include the grant of any right to use the Associated Product. If any term of this Agreement is found to be invalid or unenforceable, the remaining provisions will remain effective. Zentra's failure to enforce any right or provisions in this Agreement will not constitute a waiver of such provision, or any other provision of this Agreement. If You are located in the province of Quebec, Canada, the following clause applies: The parties hereby confirm that they have requested that this Agreement and all related documents be drafted in English. Les parties ont exigé que le present contrat et tous les documents connexes soient rediges en anglais.\n" +
			"\n" +
			"ACKNOWLEDGEMENTS\n" +
			"Both parties acknowledge and agree that (i) this Agreement is solely between Zentra and You, and; (ii) Zentra is solely responsible for the Program and the content thereof.\n" +
			"\n" +
			"CONTACT INFORMATION\n" +
			"For any questions, complaints or claims with respect to the Program, please contact Zentra at Global Customer Support at 1-800-555-0100, or online at  https://www.zentra.example.\n" +
			"\n" +
			"Last updated 30 March 2015\n";

    /**
     * Inflates the layout, sets the mode through setupView, then decorates the fixed license text
     * with spans before assigning it once to the TextView. Nothing edits the text after the spans
     * are set, so each span covers exactly the range written here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setupView and findViewById, because those lookups only find views after
        // the layout has been inflated.
        setContentView(R.layout.activity_eula);
		// Runs before the text is built because it only toggles the visibility of action bar and
		// button views, which is independent of the spans.
		setupView();

        // The cast assumes txtView_eula is a TextView in activity_eula.
        TextView tv = (TextView) findViewById(R.id.txtView_eula);

        // A SpannableStringBuilder is used because spans can be attached to it after it is built;
        // the plain String constant holds no styling.
        final SpannableStringBuilder spannable = new SpannableStringBuilder(EULA_TEXT);

		// Title
		spannable.setSpan(new TextAppearanceSpan(this, R.style.eulaTitleText), 0, 26, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		// Centres the same 0 to 26 range that the title appearance span covers, so the title both
		// looks different and is centred. AlignmentSpan acts on whole paragraphs, so the centring
		// applies to the title's line, which ends at the "\n" at index 26.
		spannable.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, 26, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		// Bold text
		spannable.setSpan(new TextAppearanceSpan(this, R.style.boldText), 26, 930, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		// setSpan takes a start index and an exclusive end index. Any start or end past the text
		// length makes SpannableStringBuilder throw IndexOutOfBoundsException. That means
		// shortening EULA_TEXT can crash onCreate rather than just misplace the bold. The first
		// bold range starts at 26, right where the title span ends, so the two styles do not
		// overlap. The INCLUSIVE_INCLUSIVE flag only controls whether a span grows when text is
		// inserted at its edges, which never happens here.
		spannable.setSpan(new TextAppearanceSpan(this, R.style.boldText), 2412, 2426, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spannable.setSpan(new TextAppearanceSpan(this, R.style.boldText), 2764, 2772, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spannable.setSpan(new TextAppearanceSpan(this, R.style.boldText), 3665, 3713, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spannable.setSpan(new TextAppearanceSpan(this, R.style.boldText), 4418, 4445, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spannable.setSpan(new TextAppearanceSpan(this, R.style.boldText), 6619, 6643, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spannable.setSpan(new TextAppearanceSpan(this, R.style.boldText), 7600, 7628, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spannable.setSpan(new TextAppearanceSpan(this, R.style.boldText), 8495, 8542, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spannable.setSpan(new TextAppearanceSpan(this, R.style.boldText), 10554, 10573, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spannable.setSpan(new TextAppearanceSpan(this, R.style.boldText), 10710, 10726, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spannable.setSpan(new TextAppearanceSpan(this, R.style.boldText), 12947, 12964, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spannable.setSpan(new TextAppearanceSpan(this, R.style.boldText), 13633, 13666, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spannable.setSpan(new TextAppearanceSpan(this, R.style.boldText), 13737, 13754, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spannable.setSpan(new TextAppearanceSpan(this, R.style.boldText), 14935, 14953, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spannable.setSpan(new TextAppearanceSpan(this, R.style.boldText), 15127, 15147, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		// Bullet-points
		spannable.setSpan(new CustomBulletSpan(this, CustomBulletSpan.Type.DASH), 7740, 7841, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// Each dash bullet covers one line of a list. The ranges leave gaps of one or two chars
		// between items, so the "\n" between lines is not included in either neighbour.
		// CustomBulletSpan gets the activity as its Context and, here, its DASH type.
		spannable.setSpan(new CustomBulletSpan(this, CustomBulletSpan.Type.DASH), 7842, 7901, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new CustomBulletSpan(this, CustomBulletSpan.Type.DASH), 7903, 7950, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new CustomBulletSpan(this, CustomBulletSpan.Type.DASH), 7952, 8060, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new CustomBulletSpan(this, CustomBulletSpan.Type.DASH), 8062, 8315, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new CustomBulletSpan(this, CustomBulletSpan.Type.DASH), 8317, 8361, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new CustomBulletSpan(this, CustomBulletSpan.Type.DASH), 8363, 8452, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new CustomBulletSpan(this, CustomBulletSpan.Type.DASH), 8454, 8492, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// These three use the one-argument constructor, so they are drawn with CustomBulletSpan's
		// default type rather than DASH. Their ranges are back to back: the end of one (11278,
		// 11356) is the start of the next.
		spannable.setSpan(new CustomBulletSpan(this), 11139, 11278, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new CustomBulletSpan(this), 11278, 11356, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new CustomBulletSpan(this), 11356, 11460, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		URLSpan privacyLinkSpan1 = new URLSpan("http://zentra.example/us/legal/privacy/overview/index.html") {
			// The overridden onClick starts an ACTION_VIEW intent for the span's URL from this
			// activity. That way the viewer is launched through the activity's own startActivity,
			// not through the clicked view's context.
			@Override
			public void onClick(View widget) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(getURL()));
				startActivity(i);
			}
		};
		// A second instance with the same URL is needed because one span object can occupy only
		// one range in a Spannable. Calling setSpan again with privacyLinkSpan1 would move it to
		// the new range, not add a second link.
		URLSpan privacyLinkSpan2 = new URLSpan("http://zentra.example/us/legal/privacy/overview/index.html") {
			@Override
			public void onClick(View widget) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(getURL()));
				startActivity(i);
			}
		};
		// Link for the support address near the end of the text. It has the same click handling as
		// the privacy links.
		URLSpan supportLink = new URLSpan("https://www.zentra.example") {
			@Override
			public void onClick(View widget) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(getURL()));
				startActivity(i);
			}
		};
		// Links
		spannable.setSpan(privacyLinkSpan1, 4814, 4828, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		// Together with the span on the line above, this marks two separate occurrences in the
		// text with their own span objects. As with the bold ranges, these offsets are tied to the
		// exact content of EULA_TEXT.
		spannable.setSpan(privacyLinkSpan2, 5084, 5098, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		// Highest offset in use, 15324. EULA_TEXT must stay at least this long or setSpan throws.
		spannable.setSpan(supportLink, 15298, 15324, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // Without LinkMovementMethod, touches on the text are not passed to ClickableSpan.onClick,
        // so the three URLSpans would show but not respond.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
		// BufferType.SPANNABLE keeps the text as a Spannable inside the TextView, so the spans set
		// above stay attached to it.
		tv.setText(spannable, TextView.BufferType.SPANNABLE);

    }

	/**
	 * Does not close the screen or change any preference; it only shows a dialog. The user stays
	 * on the license until they agree or leave by Back. Title and message come from resources, and
	 * the close button caption is passed through to Utils.showSimpleAlertDialog.
	 */
	public void onDisagree(View view) {
		String title = getResources().getString(R.string.eula_disagree_dialog_title);
		String content = getResources().getString(R.string.eula_disagree_dialog_content);
		String btnCaption = getString(R.string.eula_button_close_caption);
		Utils.showSimpleAlertDialog(this, title, content, btnCaption);
	}

	/**
	 * Records acceptance, then replaces this screen with the login screen.
	 */
	public void onAgree(View view) {
		// Remember that the EULA was accepted
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The default shared preferences are the same file onResume reads, so the key written here
		// is what stops onResume from setting the transfer flag on later resumes.
		SharedPreferences.Editor editor = preferences.edit();
		// The key must match the literal in onResume exactly; a typo on either side would leave
		// the agreement looking unaccepted.
		editor.putBoolean("endUserLicenseAgreement", true);
		// apply() updates the in-memory preferences at once and writes to disk asynchronously. A
		// read made right after, such as in the next activity, already sees true.
		editor.apply();

		// Explicit intent to LoginActivity, the next screen after acceptance.
		Intent intent = new Intent(this, LoginActivity.class);
		// CLEAR_TOP finishes any activities above an existing LoginActivity in the task rather
		// than stacking a new one on top. The flags are combined with bitwise OR because addFlags
		// takes a single int mask.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The new activity is started before finish() so the task never has nothing to show in
		// between.
		startActivity(intent);
		// Removes the license screen from the back stack, so Back from the login screen does not
		// return here.
		finish();
	}

	/**
	 * Picks the screen mode from the intent extra. It must run after setContentView because it
	 * looks up views by id.
	 */
	private void setupView() {
		// getBooleanExtra returns false when the extra is missing, so any launch that does not set
		// it gets the acceptance mode with agree/disagree buttons.
		boolean isAbout = getIntent().getBooleanExtra("com.dalvaren.inmotion.eulaFromAboutPage", false);

		// About-page mode: the license was already seen, so only reading and going back make
		// sense.
		if (isAbout) {
			// Opened from the about page - show action bar and back button, hide the agree/disagree buttons
			findViewById(R.id.fragment_action_bar).setVisibility(View.VISIBLE);
			// GONE rather than INVISIBLE, so the hidden buttons also give up their layout space to
			// the text.
			View buttonLayout = findViewById(R.id.eula_button_layout);
			buttonLayout.setVisibility(View.GONE);

			// The cast assumes actionbar_back_button is a Button inside the action bar fragment's
			// layout.
			Button backButton = (Button)findViewById(R.id.actionbar_back_button);
			backButton.setVisibility(View.VISIBLE);
			// The caption comes from Localization by key, not from Android string resources, so it
			// follows whatever language that helper chooses.
			backButton.setText(Localization.getLocalizedString("app.back"));
			// Anonymous listener so the back button uses the same exit animation as onBackPressed.
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// finish() comes first because overridePendingTransition applies to the
					// transition just requested, here the closing of this activity.
					finish();
					// An enter animation of 0 means the revealed activity appears with no
					// animation while this one slides out.
					overridePendingTransition(0, R.anim.slide_right_from_left);
				}
			});
		} else {
			// Acceptance mode hides the action bar. The agree/disagree button layout is left as
			// the XML defines it, since only the about branch changes it.
			findViewById(R.id.fragment_action_bar).setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on every resume, including the first display after onCreate and each return from
	 * another app or dialog.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Same default-preferences key that onAgree writes, with false when it was never written.
		boolean appAgreedFlag = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("endUserLicenseAgreement", false);

		// Only unaccepted state triggers the write. Once onAgree has stored true, later resumes
		// leave the transfer preference as it is; nothing here resets it to false.
		if (!appAgreedFlag) {
			// A separate named preferences file in private mode, apart from the default
			// preferences that hold the agreement flag.
			SharedPreferences prefs = getSharedPreferences("com.dalvaren.inmotion.APP_TRANSFER_PREF", Context.MODE_PRIVATE);
			// Writing true again on each resume changes nothing after the first time, so repeated
			// resumes are harmless.
			prefs.edit().putBoolean("appShouldShowTransferDialog", true).apply();
		}
	}

	/**
	 * Back closes the screen in both modes. In acceptance mode that means leaving without storing
	 * agreement.
	 */
	@Override
	public void onBackPressed() {
		// super.onBackPressed() finishes the activity, which is why the transition override must
		// come after it, just like in the back button listener.
		super.onBackPressed();
		// Same pair of animations as the action bar back button, so both ways of leaving look the
		// same.
		overridePendingTransition(0, R.anim.slide_right_from_left);
	}
}
