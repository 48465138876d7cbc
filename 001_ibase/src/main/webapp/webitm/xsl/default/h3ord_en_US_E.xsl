<?xml version="1.0" encoding="UTF-8"?>
<!-- Simple editor layout of an h3ord transaction being edited (language en, country US): the order
     (form 1) and its lines (form 2); SimpleTransactionEditorServlet renders a form's records with
     the content of its detailDataContainerDivId2<form> division. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/">
		<html>
			<body>
				<div id="detailDataContainerDivId21"><xsl:for-each select="//Detail1"><div class="record"><span class="tran_id"><xsl:value-of select="tran_id"/></span><span class="descr"><xsl:value-of select="descr"/></span></div></xsl:for-each></div>
				<div id="detailDataContainerDivId22"><xsl:for-each select="//Detail2"><div class="record"><span class="line_no"><xsl:value-of select="line_no"/></span><span class="item_descr"><xsl:value-of select="item_descr"/></span></div></xsl:for-each></div>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
