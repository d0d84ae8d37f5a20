/*
 * Supplies the Japanese strings that getStrings returns when the device language is ja, overriding
 * each English accessor of StringRes.
 */
package kr.co.sysavan.sspatcher;

class StringRes_ja extends StringRes {
	/**
	 * The class is package-private and the constructor is protected, so instances are created
	 * within the package, as the static field in StringRes does.
	 */
	protected StringRes_ja() {
	}
	
	@Override
	public String network_not_available() {
		return "現在、ネットワークに接続されていません。アップデートを実行できません。";
	}
	@Override
	public String network_airplane() {
		return "現在、「機内モード」で、アップデートを実行できません。";
	}
	@Override
	public String network_timeout() {
		return "現在、ネットワーク接続が不安定です。アップデートを実行できません。";
	}
	@Override
	public String network_file_not_downloaded() {
		return "ファイルのダウンロードに失敗しました。";
	}
	@Override
	public String network_file_invalid() {
		return "アップデートファイルの認識に失敗しました。";
	}
	@Override
	public String check_update() {
		return "アップデートのリストを確認中です。";
	}
	@Override
	public String patcher_updating_now() {
		return "読み込み中です。";
	}
	@Override
	public String fatal_failed_to_connect_to_server() {
		return "サーバーへ接続しませんでした。アプリをインストールした後、最小一回はサーバーへ接続してリストをダウンロードしなければなりません。インターネット連結を確認したあと、アプリを再実行してください。";
	}
	@Override
	public String fatal_dlg_title() {
		return "おしらせ";
	}
	/**
	 * Unlike the English base, the notice title here differs from the fatal-dialog title, so
	 * callers must not assume the two keys share one value.
	 */
	@Override
	public String notice_dlg_title() {
		return "公知事項";
	}
	@Override
	public String dlg_confirm() {
		return "確認";
	}
	@Override
	public String dlg_update() {
		return "アップデート";
	}
	@Override
	public String dlg_cancel() {
		return "キャンセル";
	}
	@Override
	public String patcher_event() {
		return "イベント";
	}
	@Override
	public String patcher_event_none() {
		return "There is no event.";
	}
}
