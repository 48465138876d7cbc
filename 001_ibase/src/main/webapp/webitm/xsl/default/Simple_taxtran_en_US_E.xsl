<?xml version="1.0" encoding="UTF-8"?>
<!-- Tax lines of a transaction in the simple editor (language en, country US, edit): one row per Tax record. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/">
		<table class="taxes">
			<xsl:for-each select="//Tax">
				<tr><td class="tax_code"><xsl:value-of select="tax_code"/></td><td class="tax_perc"><xsl:value-of select="tax_perc"/></td><td class="tax_amt"><xsl:value-of select="tax_amt"/></td></tr>
			</xsl:for-each>
		</table>
	</xsl:template>
</xsl:stylesheet>
